/*
 * Serializable holder of three nullable Integer counts: players, non-ranked matches and ranked
 * matches. Each count is read and written on its own without validation.
 */
package com.galrelio.multiplayer.commands.model;

import java.io.Serializable;

public class GameInfoData implements Serializable {
	
	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private Integer numberOfPlayers;
	private Integer numberOfNonRankedMatches;
	private Integer numberOfRankedMatches;

	public Integer getNumberOfPlayers() {
		return numberOfPlayers;
	}

	public void setNumberOfPlayers(Integer numberOfPlayers) {
		this.numberOfPlayers = numberOfPlayers;
	}

	public Integer getNumberOfNonRankedMatches() {
		return numberOfNonRankedMatches;
	}

	public void setNumberOfNonRankedMatches(Integer numberOfNonRankedMatches) {
		this.numberOfNonRankedMatches = numberOfNonRankedMatches;
	}

	public Integer getNumberOfRankedMatches() {
		return numberOfRankedMatches;
	}

	public void setNumberOfRankedMatches(Integer numberOfRankedMatches) {
		this.numberOfRankedMatches = numberOfRankedMatches;
	}
	
}
