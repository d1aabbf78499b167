package com.galrelio.multiplayer.commands.model;

import java.io.Serializable;

/**
 * Server command connectLobby: the player is in the lobby room of that name.
 */
public class ConnectLobbyData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String lobbyName;

	public String getLobbyName() {
		return lobbyName;
	}
}
