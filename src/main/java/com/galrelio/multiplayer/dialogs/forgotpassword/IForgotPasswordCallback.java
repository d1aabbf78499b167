/*
 * Callbacks for a forgot-password flow: success, error with a message, request sent, and cancel.
 */
package com.galrelio.multiplayer.dialogs.forgotpassword;

public interface IForgotPasswordCallback
{
	void onSuccess();
	
	void onError(final String errorMessage);
	
	void onSendRequest();
	
	void onCancel();
}
