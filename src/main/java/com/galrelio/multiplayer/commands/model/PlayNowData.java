/*
 * Serializable request data for starting a match: a game type string, a player count, room and
 * host names, a player id and a table position. Every field is a nullable wrapper or String, and
 * the setters store values without checking ranges or emptiness.
 */
package com.galrelio.multiplayer.commands.model;

import java.io.Serializable;

public class PlayNowData implements Serializable {
	
	private static final long serialVersionUID = -1421796232850438985L;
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
	 * The argument named qtdPlayers is stored in numPlayers unchanged.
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

	/**
	 * No range is checked, so any Integer is kept as given, including null.
	 */
	public void setTablePos(final Integer tablePos) {
		this.tablePos = tablePos;
	}
	
	/**
	 * @param playerId the playerId to set
	 */
	public void setPlayerId(String playerId) {
		this.playerId = playerId;
	}
	
	/**
	 * @return the playerId
	 */
	public String getPlayerId() {
		return playerId;
	}
}
