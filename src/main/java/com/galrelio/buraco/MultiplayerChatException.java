package com.galrelio.buraco;

/**
 * Checked exception carrying only a message; callers must catch or declare it.
 */
class MultiplayerChatException extends Exception {

	// Constructor that accepts a message
	public MultiplayerChatException(String message) {
		super(message);
	}
}
