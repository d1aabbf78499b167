package com.lormeren.social.temp;

import java.io.Serializable;

/**
 * json parsing utility fragment
 */
public class GameInfoDetails implements Serializable {

	/**
	 * Bumping this version makes previously serialized instances fail to deserialize.
	 */
	private static final long	serialVersionUID	= 1L;

	private String				authToken;

	private String				gameName;

	private String				platform;

	private String				serverHost;

	/**
	 * Held as text, not a number, so no numeric parsing happens here.
	 */
	private String				totalPlayers;

	/**
	 * Stays 0 until set, because a primitive int has no "unset" null.
	 */
	private int					serverPort;

	/**
	 * @return the authToken
	 */
	public final String getAuthToken() {
		return authToken;
	}

	/**
	 * @param authToken
	 *            the authToken to set
	 */
	public final void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	/**
	 * @return the gameName
	 */
	public final String getGameName() {
		return gameName;
	}

	/**
	 * @param gameName
	 *            the gameName to set
	 */
	public final void setGameName(String gameName) {
		this.gameName = gameName;
	}

	/**
	 * @return the platform
	 */
	public final String getPlatform() {
		return platform;
	}

	/**
	 * @param platform
	 *            the platform to set
	 */
	public final void setPlatform(String platform) {
		this.platform = platform;
	}

	/**
	 * @return the serverHost
	 */
	public final String getServerHost() {
		return serverHost;
	}

	/**
	 * @param serverHost
	 *            the serverHost to set
	 */
	public final void setServerHost(String serverHost) {
		this.serverHost = serverHost;
	}

	/**
	 * @return the totalPlayers
	 */
	public final String getTotalPlayers() {
		return totalPlayers;
	}

	/**
	 * @param totalPlayers
	 *            the totalPlayers to set
	 */
	public final void setTotalPlayers(String totalPlayers) {
		this.totalPlayers = totalPlayers;
	}

	/**
	 * @return the serverPort
	 */
	public final int getServerPort() {
		return serverPort;
	}

	/**
	 * @param serverPort
	 *            the serverPort to set
	 */
	public final void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	/**
	 * Includes authToken in the output, so anything that logs this object also logs the token.
	 */
	@Override
	public String toString() {
		return "GameInfoDetails [authToken=" + authToken + ", gameName=" + gameName + ", platform=" + platform
				+ ", serverHost=" + serverHost + ", totalPlayers=" + totalPlayers + ", serverPort=" + serverPort + "]";
	}
}
