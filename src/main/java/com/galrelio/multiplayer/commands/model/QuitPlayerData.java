/*
 * Serializable holder for a player id, a lobby name and a bot name. The three strings are
 * independent, and each setter stores its argument as given, including null.
 */
package com.galrelio.multiplayer.commands.model;

import java.io.Serializable;

public class QuitPlayerData implements Serializable {

	private static final long serialVersionUID = -4355444662911689930L;

	private String playerId;
	private String lobbyName;
	private String botName;

	public String getLobbyName() {
		return lobbyName;
	}

	public void setLobbyName(final String lobbyName) {
		this.lobbyName = lobbyName;
	}

	public String getPlayerId() {
		return playerId;
	}

	public void setPlayerId(final String playerId) {
		this.playerId = playerId;
	}

	public String getBotName() {
		return botName;
	}

	public void setBotName(final String botName) {
		this.botName = botName;
	}
}
