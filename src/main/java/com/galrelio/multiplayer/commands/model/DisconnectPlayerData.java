package com.galrelio.multiplayer.commands.model;

import java.io.Serializable;

/**
 * Carries the disconnecting player and a bot name; either may be null, as nothing here requires
 * them.
 */
public class DisconnectPlayerData implements Serializable {

	private static final long serialVersionUID = -3491809411867908237L;

	private String playerId;
	
	private String botName;

	/**
	 * @return the botName
	 */
	public String getBotName() {
		return botName;
	}

	/**
	 * @param botName the botName to set
	 */
	public void setBotName(String botName) {
		this.botName = botName;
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
