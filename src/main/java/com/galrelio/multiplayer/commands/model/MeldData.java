/*
 * Serializable record of a meld action: the cards and meld id sent by a client, the acting player
 * and team, and a validated Meld with its id. The client-supplied values and the validated values
 * sit in separate fields, so setting one pair never overwrites the other.
 */
package com.galrelio.multiplayer.commands.model;

import com.lormeren.buraco.model.card.Card;
import com.lormeren.buraco.model.meld.Meld;

import java.io.Serializable;
import java.util.List;

public class MeldData implements Serializable {

	private static final long serialVersionUID = 6514881438075894738L;

	private String playerId;
	private List<Card> cardsFromClient;
	private Integer meldIdFromClient;
	private Integer teamId;
	private Meld validatedMeld;
	private Integer validMeldId;

	public String getPlayerId() {
		return playerId;
	}

	public void setPlayerId(final String playerId) {
		this.playerId = playerId;
	}

	public List<Card> getCardsFromClient() {
		return cardsFromClient;
	}

	/**
	 * Keeps the caller's list, not a copy.
	 */
	public void setCardsFromClient(final List<Card> cards) {
		this.cardsFromClient = cards;
	}

	public Integer getMeldIdFromClient() {
		return meldIdFromClient;
	}

	public void setMeldIdFromClient(final Integer meldId) {
		this.meldIdFromClient = meldId;
	}

	public Integer getTeamId() {
		return teamId;
	}

	public void setTeamId(final Integer teamId) {
		this.teamId = teamId;
	}

	public Meld getValidatedMeld() {
		return validatedMeld;
	}

	public void setValidatedMeld(Meld validatedMeld) {
		this.validatedMeld = validatedMeld;
	}

	public Integer getValidMeldId() {
		return validMeldId;
	}

	public void setValidMeldId(Integer validMeldId) {
		this.validMeldId = validMeldId;
	}

	/**
	 * Builds the text from every field. The card list and the Meld render through their own
	 * toString, and null fields appear as null.
	 */
	@Override
	public String toString() {
		return "MeldData [playerId=" + playerId + ", cardsFromClient=" + cardsFromClient + ", meldIdFromClient="
				+ meldIdFromClient + ", teamId=" + teamId + ", validatedMeld=" + validatedMeld + ", validMeldId="
				+ validMeldId + "]";
	}

}
