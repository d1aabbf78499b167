/*
 * Receives either the parsed guest-login response or an error message string.
 */
package com.galrelio.multiplayer.rest.callback;

import com.galrelio.multiplayer.rest.response.LoginGuestResponse;

public interface ILoginGuestCallback {
	
	void onResponseReceived(final LoginGuestResponse response);
	void onError(final String msg);

}
