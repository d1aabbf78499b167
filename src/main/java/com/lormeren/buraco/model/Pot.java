package com.lormeren.buraco.model;

import com.lormeren.buraco.model.card.Card;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * Representacao do pot de uma partida de buraco
 */
public class Pot implements Serializable {

	private static final long serialVersionUID = 8919908255139186936L;
	private final List<Card> cards;

	public Pot(final List<Card> cards) {
		this.cards = cards;
	}

	/**
	 * Obtem a lista de cartas do pot
	 * 
	 * @return
	 */
	public final List<Card> getCards() {
		// Read-only view backed by the constructor's list, so changes to that list still show
		// here.
		return Collections.unmodifiableList(this.cards);
	}

	/**
	 * Obtem a quantidade de cartas no pot
	 * 
	 * @return
	 */
	public final int size() {
		return this.cards.size();
	}

	@Override
	public final String toString() {
		return "Pot [cards=" + this.cards + "]";
	}

}
