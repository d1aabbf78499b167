package com.galrelio.multiplayer.commands.model;

import com.lormeren.buraco.model.card.Card;

import java.io.Serializable;
import java.util.List;

/**
 * Server command potTaken: this player took a pot; the taker's copy carries its cards.
 */
public class PotTakenData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String playerId;
	private List<Card> cards;

	public String getPlayerId() {
		return playerId;
	}

	public List<Card> getCards() {
		return cards;
	}
}
