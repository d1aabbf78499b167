/*
 * Serializable holder of a player id and two nullable Integers, a turn state and a timeout. All
 * three are stored without any range check.
 */
package com.galrelio.multiplayer.commands.model;

import java.io.Serializable;

public class TurnData implements Serializable {

	private static final long serialVersionUID = 8790152711869213141L;

	private String playerId;
	private Integer turnState;
	private Integer timeOut;

	public String getPlayerId() {
		return playerId;
	}

	public void setPlayerId(final String playerId) {
		this.playerId = playerId;
	}

	public Integer getTurnState() {
		return turnState;
	}

	public void setTurnState(final Integer turnState) {
		this.turnState = turnState;
	}

	public Integer getTimeOut() {
		return timeOut;
	}

	public void setTimeOut(final Integer timeOut) {
		this.timeOut = timeOut;
	}

	/**
	 * Formats all three fields in declaration order, and unset fields appear as the text null.
	 */
	@Override
	public String toString() {
		return "TurnData [playerId=" + playerId + ", turnState=" + turnState + ", timeOut=" + timeOut + "]";
	}

}
