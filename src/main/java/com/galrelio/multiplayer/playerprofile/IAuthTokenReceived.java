/*
 * Callback reporting whether an auth token was obtained, and the token.
 */
package com.galrelio.multiplayer.playerprofile;

public interface IAuthTokenReceived {
	void onReceived(boolean success, String authToken);
}
