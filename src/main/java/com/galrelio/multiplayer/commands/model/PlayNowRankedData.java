/*
 * Serializable request data with the same six fields as PlayNowData: a game type string, a player
 * count, room and host names, a player id and a table position. Nothing is validated, and each
 * setter stores its argument as given.
 */
package com.galrelio.multiplayer.commands.model;

import java.io.Serializable;

public class PlayNowRankedData implements Serializable {

	private static final long serialVersionUID = -254088514621787687L;

	private String buracoType;
	private Integer numPlayers;
	private String roomName;
	private String hostName;
	private String playerId;
	private Integer tablePos;

	public String getBuracoType() {
		return buracoType;
	}

	public void setBuracoType(final String buracoType) {
		this.buracoType = buracoType;
	}

	public Integer getNumPlayers() {
		return numPlayers;
	}

	/**
	 * Stores qtdPlayers as numPlayers, including null.
	 */
	public void setNumPlayers(final Integer qtdPlayers) {
		this.numPlayers = qtdPlayers;
	}

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(final String roomName) {
		this.roomName = roomName;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(final String hostName) {
		this.hostName = hostName;
	}

	public Integer getTablePos() {
		return tablePos;
	}

	public void setTablePos(final Integer tablePos) {
		this.tablePos = tablePos;
	}

	/**
	 * The player id accessors are final, so subclasses cannot override them; the other accessors
	 * here can be overridden.
	 */
	public final String getPlayerId() {
		return playerId;
	}

	public final void setPlayerId(String playerId) {
		this.playerId = playerId;
	}
}
