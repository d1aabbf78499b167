/*
 * Stand-in for the SmartFoxServer 2X client API (sfs2x.client.requests.LoginRequest), which no
 * registry serves: logs a user in to a zone. On the wire:
 * {"t":"login","zone":..,"user":..,"pass":..,"params":{..}} (params left out when null). See
 * sfs2x.client.SmartFox.
 */
package sfs2x.client.requests;

import com.google.gson.JsonObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

public class LoginRequest extends BaseRequest {

	private final String userName;
	private final String password;
	private final String zoneName;
	private final SFSObject params;

	public LoginRequest(String userName, String password, String zoneName, SFSObject params) {
		this.userName = userName;
		this.password = password;
		this.zoneName = zoneName;
		this.params = params;
	}

	@Override
	public JsonObject toJson() {
		JsonObject json = new JsonObject();
		json.addProperty("t", "login");
		json.addProperty("zone", zoneName);
		json.addProperty("user", userName);
		// The password is sent as given; the real client hashes a non-empty one with the session
		// token.
		json.addProperty("pass", password);
		if (params != null) {
			json.add("params", params.toJson());
		}
		return json;
	}
}
