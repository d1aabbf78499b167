/*
 * Serializable holder for one game's entry in the player's games map, with an auth token, game
 * name, platform, server host and port, and a player total. It has plain getters and setters, and
 * toString prints every field except the token.
 */
package com.galrelio.multiplayer.playerprofile;

import java.io.Serializable;

public class GameInfoDetails implements Serializable {
	/**
	 * The fixed version number keeps serialized instances readable across builds only while the
	 * field layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	private String authToken;
	private String gameName;
	private String platform;
	private String serverHost;
	/**
	 * Stays 0 until setServerPort is called.
	 */
	private int serverPort;
	/**
	 * The player total is kept as text and never parsed into a number here.
	 */
	private String totalPlayers;
	
	public final String getAuthToken() {
		return authToken;
	}
	public final void setAuthToken(String authToken) {
		this.authToken = authToken;
	}
	public final String getGameName() {
		return gameName;
	}
	public final void setGameName(String gameName) {
		this.gameName = gameName;
	}
	public final String getPlatform() {
		return platform;
	}
	public final void setPlatform(String platform) {
		this.platform = platform;
	}
	public final String getServerHost() {
		return serverHost;
	}
	public final void setServerHost(String serverHost) {
		this.serverHost = serverHost;
	}
	public final String getTotalPlayers() {
		return totalPlayers;
	}
	public final void setTotalPlayers(String totalPlayers) {
		this.totalPlayers = totalPlayers;
	}
	public final int getServerPort() {
		return serverPort;
	}
	public final void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}
	
	@Override
	public String toString() {
		// the token itself is masked so it never ends up in logs
		return "GameInfoDetails [authToken=" + (authToken != null ? "***" : null) + ", gameName=" + gameName + ", platform=" + platform
				+ ", serverHost=" + serverHost + ", totalPlayers=" + totalPlayers + ", serverPort=" + serverPort + "]";
	}
}
