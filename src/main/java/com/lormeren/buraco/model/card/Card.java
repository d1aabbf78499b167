package com.lormeren.buraco.model.card;

import java.io.Serializable;

/**
 * <p>
 * Class that provides information about a certain card instance. It
 * represents and uniquely identifies a card based on value, suit and deck ID.
 * </p>
 */
public class Card implements Serializable {

    private static final long serialVersionUID = 8664471072021249738L;

    /**
     * Deck ID that this card instance belongs to.
     */
    private int deckId;

    /**
     * Card's value ENUM.
     */
    private CardValue value;

    /**
     * Card's suit ENUM.
     */
    private Suit suit;

    /**
     * Constructor of a card.
     * 
     * @param deckId
     *            card's deck ID
     * @param value
     *            card's value
     * @param suit
     *            card's suit
     */
    public Card(final int deckId, final CardValue value, final Suit suit) {
        // No null checks here. A card built with a null value or suit prints '?' in toString but
        // throws in equals.
        this.value = value;
        this.suit = suit;
        this.deckId = deckId;
    }

    /**
     * Verifies if two cards have the same value and suit.
     * 
     * @param card1
     *            the first card to be checked
     * @param card2
     *            the second card to be checked
     * @return <code>true</code> if both cards have the same value and suit,
     *         <code>false</code> otherwise
     */
    public static boolean isSameValueAndSuit(final Card card1, final Card card2) {
        // Ignores deckId, so copies of one card from different decks match here while equals tells
        // them apart.
        return card1.getValue() == card2.getValue() && card1.getSuit() == card2.getSuit();
    }

    @Override
    public final boolean equals(final Object obj) {
        if (obj instanceof Card) {
            Card other = (Card) obj;
            // Equal only when deck, value and suit all match, so identical cards from two decks
            // stay distinct. Requires this card's value and suit to be non-null.
            return deckId == other.deckId && value.equals(other.value) && suit.equals(other.suit);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int result = deckId;
        result = 31 * result + (value == null ? 0 : value.hashCode());
        result = 31 * result + (suit == null ? 0 : suit.hashCode());
        return result;
    }

    /**
     * Verifies if this card is a JOKER or a 2, which are called wild cards.
     * 
     * @return <code>true</code> if this card is a wildcard and
     *         <code>false</code> otherwise.
     */
    public final boolean isTwoOrJoker() {
        // Same test as isWildCard.
        return this.getValue() == CardValue.TWO || isJoker();
    }

    /**
     * Gets the card's value.
     * 
     * @return the card's value
     */
    public final CardValue getValue() {
        return value;
    }

    /**
     * Sets the card's value.
     * 
     * @param value
     *            the card's value to set
     */
    public final void setValue(final CardValue value) {
        this.value = value;
    }

    /**
     * Retrieves the card's suit.
     * 
     * @return the card's suit.
     */
    public final Suit getSuit() {
        return suit;
    }

    /**
     * Sets the card's suit.
     * 
     * @param suit
     *            the card's suit
     */
    public final void setSuit(final Suit suit) {
        this.suit = suit;
    }

    /**
     * Finds out if this card is a Joker.
     * 
     * @return <code>true</code> if the card is a Joker; <code>false</code>
     *         otherwise.
     */
    public final boolean isJoker() {
        return this.value == CardValue.JOKER;
    }

    /**
     * Sets the deck ID.
     * 
     * @param deckId
     *            the new deck ID.
     */
    public final void setDeckId(final int deckId) {
        this.deckId = deckId;
    }

    /**
     * Returns the deck ID.
     * 
     * @return the deck ID
     */
    public final int getDeckId() {
        return this.deckId;
    }

    /**
     * Returns whether this card is a wild card, which can either be a joker or
     * a two.
     * 
     * @return <code>true</code> if it is a wild card, otherwise
     *         <code>false</code>.
     */
    public final boolean isWildCard() {
        return this.getValue() == CardValue.TWO || this.isJoker();
    }

    @Override
    public final String toString() {
        // '?' marks a null value. For example, the queen of spades from deck 2 prints as QE(2),
        // with TEN shown as 'T' and JOKER as '0'.
        char cardValue = '?';
        if (value != null) {
            switch (value) {
                case ACE:
                    cardValue = 'A';
                    break;

                case TWO:
                    cardValue = '2';
                    break;

                case THREE:
                    cardValue = '3';
                    break;

                case FOUR:
                    cardValue = '4';
                    break;

                case FIVE:
                    cardValue = '5';
                    break;

                case SIX:
                    cardValue = '6';
                    break;

                case SEVEN:
                    cardValue = '7';
                    break;

                case EIGHT:
                    cardValue = '8';
                    break;

                case NINE:
                    cardValue = '9';
                    break;

                case TEN:
                    cardValue = 'T';
                    break;

                case JACK:
                    cardValue = 'J';
                    break;

                case QUEEN:
                    cardValue = 'Q';
                    break;

                case KING:
                    cardValue = 'K';
                    break;

                case JOKER:
                    cardValue = '0';
                    break;

                default:
                    // Reached only by a CardValue constant that has no case above.
                    throw new IllegalStateException("?");
            }
        }

        // A null suit prints '?'. The joker suits print as '1' and '2'.
        char cardSuit = '?';
        if (suit != null) {
            switch (suit) {
                case HEARTS:
                    cardSuit = 'C';
                    break;

                case SPADES:
                    cardSuit = 'E';
                    break;

                case DIAMONDS:
                    cardSuit = 'O';
                    break;

                case CLUBS:
                    cardSuit = 'P';
                    break;

                case JOKER_ONE:
                    cardSuit = '1';
                    break;

                case JOKER_TWO:
                    // Falls through into default, which only breaks, so the result is still '2'.
                    cardSuit = '2';

                default:
                    break;
            }
        }

        // The leading empty string forces string concatenation. Without it, cardValue + cardSuit
        // would add the two char codes as an int.
        return "" + cardValue + cardSuit + "(" + deckId + ")";
    }
}
