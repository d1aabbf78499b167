/*
 * Converts cards between the server card model and the local Card using fixed integer codes: rank
 * 7 to 19 for TWO to ACE and -1 for JOKER; suit 1 for clubs, 2 for diamonds, 3 for spades, 4 for
 * hearts, and 5 and 6 for the two joker suits. One method finds the matching card instance inside
 * a local Deck, two build new local Cards, and createCardFromGame maps the other way.
 */
package com.galrelio.multiplayer;

import com.lormeren.buraco.model.card.CardValue;
import com.lormeren.buraco.model.card.Suit;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;

public class GameTranslator {
	/**
	 * Returns null when the server card or its value or suit is null, or when no card in the deck
	 * matches suit, rank and deck id.
	 */
	public static Card convertCardFromServer(final Deck deck, final com.lormeren.buraco.model.card.Card c, final boolean forceConvertIfNotFound) {
		Card convertedCard = null;
		if (c != null && c.getValue() != null && c.getSuit() != null) {
			int rank = 0;
			int suit = 0;
			switch (c.getValue()) {
			case ACE:
				rank = 19;
				break;
			case FOUR:
				rank = 9;
				break;
			case FIVE:
				rank = 10;
				break;
			case JACK:
				rank = 16;
				break;
			case JOKER:
				rank = -1;
				break;
			case KING:
				rank = 18;
				break;
			case NINE:
				rank = 14;
				break;
			case QUEEN:
				rank = 17;
				break;
			case SIX:
				rank = 11;
				break;
			case SEVEN:
				rank = 12;
				break;
			case EIGHT:
				rank = 13;
				break;
			case TEN:
				rank = 15;
				break;
			case THREE:
				rank = 8;
				break;
			case TWO:
				rank = 7;
				break;
			}
			switch (c.getSuit()) {
			case CLUBS:
				suit = 1;
				break;
			case DIAMONDS:
				suit = 2;
				break;
			case HEARTS:
				suit = 4;
				break;
			case JOKER_ONE:
				suit = 5;
				break;
			case JOKER_TWO:
				suit = 6;
				break;
			case SPADES:
				suit = 3;
				break;
			}

			int deckId = c.getDeckId();

			// The search moves the deck's own iteration cursor and reads each candidate from
			// deck.card, so it must not run in the middle of another startLoop/next pass over the
			// same deck.
			deck.startLoop();
			while (deck.next()) {
				if (deck.card.suit == suit && deck.card.rank == rank && deck.card.deckId == deckId) {
					convertedCard = deck.card;
					break;
				}
			}

			if (forceConvertIfNotFound && convertedCard == null){
				// The fallback searches the other copy: id 0 becomes 1 and every other id becomes
				// 0. For example, a KING of HEARTS with deck id 1 that is missing there is taken
				// from deck 0.
				int inverseDeckId = (deckId == 0) ?  1 : 0;
				deck.startLoop();
				while (deck.next()) {
					if (deck.card.suit == suit && deck.card.rank == rank && deck.card.deckId == inverseDeckId) {
						convertedCard = deck.card;
						break;
					}
				}
				if (convertedCard != null){
					// The found card is relabelled in place with the requested id, so it changes
					// inside the deck, and later lookups for its former id no longer match it.
					convertedCard.deckId = deckId;
				}
			}
		}

		return convertedCard;
	}

	/**
	 * Unlike the deck lookup, this guards only a null card; a null value or suit reaches the enum
	 * switch and throws NullPointerException.
	 */
	public static Card convertCardFromServer(final com.lormeren.buraco.model.card.Card c) {
		if (c == null)
			return null;

		int rank = 0;
		int suit = 0;
		int deckId = 0;
		switch (c.getValue()) {
		case ACE:
			rank = 19;
			break;
		case FOUR:
			rank = 9;
			break;
		case FIVE:
			rank = 10;
			break;
		case JACK:
			rank = 16;
			break;
		case JOKER:
			rank = -1;
			break;
		case KING:
			rank = 18;
			break;
		case NINE:
			rank = 14;
			break;
		case QUEEN:
			rank = 17;
			break;
		case SIX:
			rank = 11;
			break;
		case SEVEN:
			rank = 12;
			break;
		case EIGHT:
			rank = 13;
			break;
		case TEN:
			rank = 15;
			break;
		case THREE:
			rank = 8;
			break;
		case TWO:
			rank = 7;
			break;
		}
		switch (c.getSuit()) {
		case CLUBS:
			suit = 1;
			break;
		case DIAMONDS:
			suit = 2;
			break;
		case HEARTS:
			suit = 4;
			break;
		case JOKER_ONE:
			suit = 5;
			break;
		case JOKER_TWO:
			suit = 6;
			break;
		case SPADES:
			suit = 3;
			break;
		}

		deckId = c.getDeckId();

		return new Card(suit, rank, 0, 0, deckId);
	}

	/**
	 * Inverse of the server-to-local codes: rank 16, suit 4 and deck id 1 become a JACK of HEARTS
	 * with deck id 1. A rank or suit code not listed leaves that field null, and a null card
	 * throws.
	 */
	public static com.lormeren.buraco.model.card.Card createCardFromGame(final Card c) {
		CardValue cardValue = null;
		switch (c.rank) {
		case 19:
			cardValue = CardValue.ACE;
			break;
		case 9:
			cardValue = CardValue.FOUR;
			break;
		case 10:
			cardValue = CardValue.FIVE;
			break;
		case 16:
			cardValue = CardValue.JACK;
			break;
		case -1:
			cardValue = CardValue.JOKER;
			break;
		case 18:
			cardValue = CardValue.KING;
			break;
		case 14:
			cardValue = CardValue.NINE;
			break;
		case 17:
			cardValue = CardValue.QUEEN;
			break;
		case 11:
			cardValue = CardValue.SIX;
			break;
		case 12:
			cardValue = CardValue.SEVEN;
			break;
		case 13:
			cardValue = CardValue.EIGHT;
			break;
		case 15:
			cardValue = CardValue.TEN;
			break;
		case 8:
			cardValue = CardValue.THREE;
			break;
		case 7:
			cardValue = CardValue.TWO;
			break;
		}

		Suit suit = null;
		switch (c.suit) {
		case 1:
			suit = Suit.CLUBS;
			break;
		case 2:
			suit = Suit.DIAMONDS;
			break;
		case 4:
			suit = Suit.HEARTS;
			break;
		case 5:
			suit = Suit.JOKER_ONE;
			break;
		case 6:
			suit = Suit.JOKER_TWO;
			break;
		case 3:
			suit = Suit.SPADES;
			break;
		}

		return new com.lormeren.buraco.model.card.Card(c.deckId, cardValue, suit);
	}

	public static Card createCardFromServer(final com.lormeren.buraco.model.card.Card c) {
		if (c == null)
			return null;

		int rank = 0;
		int suit = 0;
		int deckId = 0;
		switch (c.getValue()) {
		case ACE:
			rank = 19;
			break;
		case FOUR:
			rank = 9;
			break;
		case FIVE:
			rank = 10;
			break;
		case JACK:
			rank = 16;
			break;
		case JOKER:
			rank = -1;
			break;
		case KING:
			rank = 18;
			break;
		case NINE:
			rank = 14;
			break;
		case QUEEN:
			rank = 17;
			break;
		case SIX:
			rank = 11;
			break;
		case SEVEN:
			rank = 12;
			break;
		case EIGHT:
			rank = 13;
			break;
		case TEN:
			rank = 15;
			break;
		case THREE:
			rank = 8;
			break;
		case TWO:
			rank = 7;
			break;
		}
		switch (c.getSuit()) {
		case CLUBS:
			suit = 1;
			break;
		case DIAMONDS:
			suit = 2;
			break;
		case HEARTS:
			suit = 4;
			break;
		case JOKER_ONE:
			suit = 5;
			break;
		case JOKER_TWO:
			suit = 6;
			break;
		case SPADES:
			suit = 3;
			break;
		}

		deckId = c.getDeckId();

		// Same mapping as convertCardFromServer, except that the fourth constructor argument
		// receives the suit code instead of 0.
		return new Card(suit, rank, 0, suit, deckId);
	}
}
