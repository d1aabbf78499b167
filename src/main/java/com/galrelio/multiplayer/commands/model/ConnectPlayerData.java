package com.galrelio.multiplayer.commands.model;

import java.io.Serializable;

/**
 * Server command connectPlayer: this player is back in the match.
 */
public class ConnectPlayerData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String playerId;

	public String getPlayerId() {
		return playerId;
	}
}
