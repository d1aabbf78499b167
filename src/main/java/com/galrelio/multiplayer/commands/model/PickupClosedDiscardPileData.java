/*
 * Serializable record of picking up a closed discard pile: the player and team, the discard pile
 * cards, the cards and meld id sent by a client, and a validated Meld with its id. Client-supplied
 * values and validated values live in separate fields, so each pair can be set without touching
 * the other. No setter checks its input.
 */
package com.galrelio.multiplayer.commands.model;

import com.lormeren.buraco.model.card.Card;
import com.lormeren.buraco.model.meld.Meld;

import java.io.Serializable;
import java.util.List;

public class PickupClosedDiscardPileData implements Serializable {

	private static final long serialVersionUID = -1857764476397043516L;

	private String playerId;
	private List<Card> discardPileCards;
	private List<Card> cardsFromClient;
	private Integer meldIdFromClient;
	private Integer validMeldId;
	private Meld validatedMeld;
	private Integer teamId;

	public String getPlayerId() {
		return playerId;
	}

	public void setPlayerId(final String playerId) {
		this.playerId = playerId;
	}

	public List<Card> getDiscardPileCards() {
		return discardPileCards;
	}

	/**
	 * Stores the caller's list reference, so later edits to that list are visible through this
	 * object.
	 */
	public void setDiscardPileCards(final List<Card> discardPileCards) {
		this.discardPileCards = discardPileCards;
	}

	public List<Card> getCardsFromClient() {
		return cardsFromClient;
	}

	public void setCardsFromClient(final List<Card> cardsFromClient) {
		this.cardsFromClient = cardsFromClient;
	}

	public Integer getMeldIdFromClient() {
		return meldIdFromClient;
	}

	public void setMeldIdFromClient(final Integer meldIdFromClient) {
		this.meldIdFromClient = meldIdFromClient;
	}

	public Meld getValidatedMeld() {
		return validatedMeld;
	}

	public void setValidatedMeld(final Meld validatedMeld) {
		this.validatedMeld = validatedMeld;
	}

	public Integer getValidMeldId() {
		return validMeldId;
	}

	public void setValidMeldId(final Integer validMeldId) {
		this.validMeldId = validMeldId;
	}

	public Integer getTeamId() {
		return teamId;
	}

	public void setTeamId(final Integer teamId) {
		this.teamId = teamId;
	}

	/**
	 * Lists all seven fields. The card lists and the Meld print through their own toString, and
	 * unset fields print as null.
	 */
	@Override
	public String toString() {
		return "PickupClosedDiscardPileData [playerId=" + playerId + ", discardPileCards=" + discardPileCards
				+ ", cardsFromClient=" + cardsFromClient + ", meldIdFromClient=" + meldIdFromClient + ", validMeldId="
				+ validMeldId + ", validatedMeld=" + validatedMeld + ", teamId=" + teamId + "]";
	}

}
