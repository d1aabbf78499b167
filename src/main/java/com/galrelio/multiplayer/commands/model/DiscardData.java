package com.galrelio.multiplayer.commands.model;

import com.lormeren.buraco.model.card.Card;

import java.io.Serializable;

/**
 * Command discard, both ways: the player discards this card.
 */
public class DiscardData implements Serializable {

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

	public void setCard(final Card card) {
		this.card = card;
	}
}
