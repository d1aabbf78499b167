/*
 * Callback for a Google credentials request: an error code, or an email and token.
 */
package com.galrelio.multiplayer.login;

interface GoogleCredentialsListener {
	public void onCredentialsError(int errvalue);
	public void onCredentialsGranted(String email, String token);
}
