/*
 * Serializable holder pairing a player id with a Boolean vote. The vote can be true, false or
 * null, and a vote never set reads the same as one set to null.
 */
package com.galrelio.multiplayer.commands.model;

import java.io.Serializable;

public class VoteRematchData implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String playerId;
	private Boolean vote;
	
	public String getPlayerId() {
		return playerId;
	}
	public void setPlayerId(final String playerId) {
		this.playerId = playerId;
	}
	public Boolean getVote() {
		return vote;
	}
	public void setVote(final Boolean vote) {
		this.vote = vote;
	}
}
