/*
 * Receives the result of the avatar dialog: the saved avatar string, a cancel, or an error
 * message.
 */
package com.galrelio.multiplayer.dialogs.avatar;

public interface IChangeAvatarCallBack
{
	void onAvatarChanged(final String newAvatar);
	
	void onCancel();
	
	void onError(final String errorMessage);
}
