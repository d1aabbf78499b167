package com.lormeren.buraco.model.card;

/**
 * <p>
 * Enumeration of Suit on cards.
 * </p>
 */
public enum Suit {

    /**
     * Heart suit
     */
    HEARTS(1),

    /**
     * Spade suit
     */
    SPADES(2),

    /**
     * Diamond suit
     */
    DIAMONDS(3),

    /**
     * Club suit
     */
    CLUBS(4),

    /**
     * Joker Color One suit
     */
    JOKER_ONE(5),

    /**
     * Joker Color Two suit
     */
    JOKER_TWO(6);

    /**
     * A code from 1 to 6, separate from the ordinal. The comparators sort by declaration order,
     * not by this number.
     */
    private int suit;

    /**
     * Suit enum.
     * 
     * @param suit
     *            suit int value.
     */
    private Suit(final int suit) {
        this.suit = suit;
    }

    /**
     * Convert a int value to the respective CardSuit enum.
     * 
     * @param suit
     *            suit int value.
     * @return suit enum, or null if there is none for the value.
     */
    public static Suit getByValue(final int suit) {
        // Any code outside 1 to 6 returns null.
        for (Suit cardSuit : Suit.values()) {
            if (cardSuit.suit == suit) {
                return cardSuit;
            }
        }
        return null;
    }

    /**
     * Retrieves the enumeration value.
     * 
     * @return {@link #suit}
     */
    public final int getSuitIntValue() {
        return suit;
    }
}
