/*
 * Receives either the parsed login response or an error message string.
 */
package com.galrelio.multiplayer.rest.callback;

import com.galrelio.multiplayer.rest.response.LoginResponse;

public interface ILoginCallback {
	
	void onResponseReceived(final LoginResponse response);
	void onError(final String msg);

}
