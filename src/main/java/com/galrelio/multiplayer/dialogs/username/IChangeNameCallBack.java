/*
 * Receives the outcome of the name dialog: the new name, a cancel, or an error message.
 */
package com.galrelio.multiplayer.dialogs.username;

public interface IChangeNameCallBack
{
	void onNameChanged(final String newName);
	
	void onCancel();
	
	void onError(final String errorMessage);
}
