/*
 * Serializable holder that pairs a GameState from the buraco model with a player id. The setter
 * keeps the given GameState reference as is.
 */
package com.galrelio.multiplayer.commands.model;

import com.lormeren.buraco.model.GameState;

import java.io.Serializable;

public class GameStateData implements Serializable {


	private static final long serialVersionUID = -6962757599888094473L;

	private GameState gameState;

	private String playerId;

	public GameState getGameState() {
		return gameState;
	}

	public void setGameState(final GameState gameState) {
		this.gameState = gameState;
	}

	public String getPlayerId() {
		return playerId;
	}

	public void setPlayerId(String playerId) {
		this.playerId = playerId;
	}
}
