package com.galrelio.multiplayer.commands.model;

import com.lormeren.buraco.model.card.Card;

import java.io.Serializable;

/**
 * Command drawStock: the client asks with its player id only; the server tells every player, and
 * only the drawing player's copy carries the card.
 */
public class DrawStockData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String playerId;
	private Card card;

	public String getPlayerId() {
		return playerId;
	}

	public void setPlayerId(final String playerId) {
		this.playerId = playerId;
	}

	public Card getCard() {
		return card;
	}
}
