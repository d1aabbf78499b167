/*
 * Stand-in for the SmartFoxServer 2X client API (sfs2x.client.core.SFSEvent), which no registry
 * serves: the names of the events the client dispatches. See sfs2x.client.SmartFox.
 */
package sfs2x.client.core;

public final class SFSEvent {

	/** Arguments: success (Boolean), errorMessage (String, on failure). */
	public static final String CONNECTION = "connection";
	/** Arguments: reason ("manual" after disconnect(), "unknown" otherwise). */
	public static final String CONNECTION_LOST = "connectionLost";
	/** Arguments: user (String), data (SFSObject). */
	public static final String LOGIN = "login";
	/** Arguments: errorMessage (String), errorCode (Integer). */
	public static final String LOGIN_ERROR = "loginError";
	/** No arguments. */
	public static final String LOGOUT = "logout";
	/** Arguments: cmd (String), params (SFSObject, may be null), room (Room, may be null). */
	public static final String EXTENSION_RESPONSE = "extensionResponse";

	private SFSEvent() {
	}
}
