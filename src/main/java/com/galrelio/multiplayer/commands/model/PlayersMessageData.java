/*
 * Serializable holder pairing a message string with a player id. Both values are stored and
 * returned as given, including null.
 */
package com.galrelio.multiplayer.commands.model;

import java.io.Serializable;

public class PlayersMessageData implements Serializable {

	private static final long serialVersionUID = -2612763909402535682L;

	private String message;
	private String playerId;

	/**
	 * No length or emptiness check is made on the message.
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * @return the playerId
	 */
	public String getPlayerId() {
		return playerId;
	}

	/**
	 * @param playerId the playerId to set
	 */
	public void setPlayerId(String playerId) {
		this.playerId = playerId;
	}
}
