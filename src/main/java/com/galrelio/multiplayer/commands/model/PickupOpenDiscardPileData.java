package com.galrelio.multiplayer.commands.model;

import com.lormeren.buraco.model.card.Card;
import com.lormeren.buraco.model.meld.Meld;

import java.io.Serializable;
import java.util.List;

/**
 * Command pickupOpenDiscardPile: the client asks with its player id only; the server answers with
 * the cards taken and, when the pile was taken into a meld, the client's proposal and the meld it
 * validated.
 */
public class PickupOpenDiscardPileData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String playerId;
	private List<Card> cards;
	private List<Card> cardsFromClient;
	private Integer meldIdFromClient;
	private Integer teamId;
	private Integer validMeldId;
	private Meld validatedMeld;

	public String getPlayerId() {
		return playerId;
	}

	public void setPlayerId(final String playerId) {
		this.playerId = playerId;
	}

	public List<Card> getCards() {
		return cards;
	}

	public List<Card> getCardsFromClient() {
		return cardsFromClient;
	}

	public Integer getMeldIdFromClient() {
		return meldIdFromClient;
	}

	public Integer getTeamId() {
		return teamId;
	}

	public Integer getValidMeldId() {
		return validMeldId;
	}

	public Meld getValidatedMeld() {
		return validatedMeld;
	}
}
