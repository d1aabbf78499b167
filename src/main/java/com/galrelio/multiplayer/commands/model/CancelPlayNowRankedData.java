/*
 * Serializable holder pairing a player id with a player count. Both fields are nullable, and the
 * accessors store and return them without checks.
 */
package com.galrelio.multiplayer.commands.model;

import java.io.Serializable;

public class CancelPlayNowRankedData implements Serializable {

	private static final long serialVersionUID = 6011308618252890297L;

	private Integer numPlayers;
	private String playerId;
	
	public Integer getNumPlayers() {
		return numPlayers;
	}
	
	/**
	 * Any Integer is kept as given, including null or a negative value.
	 */
	public void setNumPlayers(Integer qtdPlayers) {
		this.numPlayers = qtdPlayers;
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
