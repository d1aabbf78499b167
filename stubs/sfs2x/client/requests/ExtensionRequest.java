/*
 * Stand-in for the SmartFoxServer 2X client API (sfs2x.client.requests.ExtensionRequest), which no
 * registry serves: a command to the server extension, with optional parameters and room. On the
 * wire: {"t":"ext","cmd":..,"room":..,"params":{..}} (room and params left out when null). See
 * sfs2x.client.SmartFox.
 */
package sfs2x.client.requests;

import com.google.gson.JsonObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import sfs2x.client.entities.Room;

public class ExtensionRequest extends BaseRequest {

	private final String extCmd;
	private final SFSObject params;
	private final Room room;

	public ExtensionRequest(String extCmd, SFSObject params, Room room) {
		if (extCmd == null || extCmd.isEmpty()) {
			throw new IllegalArgumentException("Missing extension command");
		}
		this.extCmd = extCmd;
		this.params = params;
		this.room = room;
	}

	@Override
	public JsonObject toJson() {
		JsonObject json = new JsonObject();
		json.addProperty("t", "ext");
		json.addProperty("cmd", extCmd);
		if (room != null) {
			json.addProperty("room", room.getName());
		}
		if (params != null) {
			json.add("params", params.toJson());
		}
		return json;
	}
}
