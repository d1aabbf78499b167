/*
 * Holds a game type, a player count and an optional map from game type to display label. Being
 * Serializable lets it travel inside MatchConfig, which is also Serializable. RoomDetails.merge
 * updates an instance field by field through its setters, so a partial update never swaps the
 * whole object.
 */
package com.lormeren.social.v2.mvp.model.pojo;

import java.io.Serializable;
import java.util.HashMap;

public class GameDetails implements Serializable {

	private int numberOfPlayers;

	private String gameType;

	private HashMap<String, String> gameTypeLabelsMap;

	public GameDetails() {
	}

	public GameDetails(String gameType, int numberOfPlayers) {
		this.gameType = gameType;
		this.numberOfPlayers = numberOfPlayers;
	}

	public GameDetails(String gameType, int numberOfPlayers, HashMap<String, String> gameTypeLabelsMap) {
		this.gameType = gameType;
		this.numberOfPlayers = numberOfPlayers;
		this.gameTypeLabelsMap = gameTypeLabelsMap;
	}

	public int getNumberOfPlayers() {
		return numberOfPlayers;
	}

	public void setNumberOfPlayers(int numberOfPlayers) {
		this.numberOfPlayers = numberOfPlayers;
	}

	public String getGameType() {
		return gameType;
	}

	/**
	 * With a labels map set, this returns the map's entry for the current type. If the type has no
	 * entry the result is null: a map {"a":"A"} with gameType "b" gives null. With no map set, it
	 * falls back to the raw game type.
	 */
	public String getGameTypeLabel() {

		if (gameTypeLabelsMap != null) {
			return gameTypeLabelsMap.get(gameType);
		}

		return gameType;
	}

	public void setGameType(String gameType) {
		this.gameType = gameType;
	}

	public void setGameTypeLabelsMap(HashMap<String, String> gameTypeLabelsMap) {
		this.gameTypeLabelsMap = gameTypeLabelsMap;
	}

	public HashMap<String, String> getGameTypeLabelsMap() {
		return gameTypeLabelsMap;
	}

	/**
	 * Leaves out the labels map, so two instances that differ only in their labels print the same.
	 */
	@Override
	public String toString() {
		return "GameDetails{" +
				"numberOfPlayers=" + numberOfPlayers +
				", gameType='" + gameType + '\'' +
				'}';
	}
}
