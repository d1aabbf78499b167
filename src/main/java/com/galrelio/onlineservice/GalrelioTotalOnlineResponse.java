package com.galrelio.onlineservice;

/**
 * Answer of the players-online call.
 */
public class GalrelioTotalOnlineResponse {

	private boolean success;
	private int totalPlayers;

	public boolean isSuccess() {
		return success;
	}

	public int getTotalPlayers() {
		return totalPlayers;
	}
}
