package com.lormeren.buraco.model;

import com.lormeren.buraco.model.card.Card;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Representacao do descarte de uma partida de buraco
 */
public class DiscardPile implements Serializable {

	private static final long serialVersionUID = -1757062501967657126L;
	/**
	 * Cards are kept in insertion order.
	 */
	private final List<Card> cards = new ArrayList<>();

	/**
	 * Obtem a lista de cartas do descarte
	 * 
	 * @return
	 */
	public final List<Card> getCards() {
		// Read-only view that still reflects later additions and removals.
		return Collections.unmodifiableList(this.cards);
	}

	/**
	 * Adiciona uma carta no descarte
	 * 
	 * @param card
	 *            carta a ser adicionada
	 */
	public final void addCard(final Card card) {
		this.cards.add(card);
	}

	/**
	 * Esvazia o descarte e o retorna
	 * 
	 * @return
	 */
	public final List<Card> emptyDiscardPile() {
		// The copy is taken before clear(), so the caller keeps the cards after the pile is
		// emptied.
		final List<Card> cardsToReturn = new LinkedList<>(this.cards);

		this.cards.clear();

		return cardsToReturn;
	}

	/**
	 * Obtem a carta de cima do descarte
	 * 
	 * @return
	 */
	public final Card getTopCard() {
		// Reads the last added card and throws if the pile is empty.
		return this.cards.get(this.cards.size() - 1);
	}

	/**
	 * Remove a carta de cima do descarte
	 * 
	 * @return
	 */
	public final Card removeTopCard() {
		// Removes the last added card and throws if the pile is empty.
		return this.cards.remove(this.cards.size() - 1);
	}

	/**
	 * Obtem a quantidade de cartas no descarte
	 * 
	 * @return
	 */
	public final int size() {
		return this.cards.size();
	}

	@Override
	public String toString() {
		return "DiscardPile [cards=" + this.cards + "]";
	}

}
