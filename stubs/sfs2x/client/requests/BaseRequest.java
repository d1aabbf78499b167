/*
 * Stand-in for the SmartFoxServer 2X client API (sfs2x.client.requests.BaseRequest), which no
 * registry serves: a request that SmartFox.send writes to the server as one JSON line (see
 * sfs2x.client.SmartFox for the wire format).
 */
package sfs2x.client.requests;

import com.google.gson.JsonObject;

public abstract class BaseRequest {

	/** The request's line on the wire, without the line end. */
	public abstract JsonObject toJson();

	@Override
	public String toString() {
		return toJson().toString();
	}
}
