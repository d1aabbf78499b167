package com.lormeren.buraco.model.card;

/**
 * <p>
 * Enumeration of values on cards. The declaration order (ace low, joker last) is the order the
 * value comparators sort by; the int code (ace 1 to king 13, joker 0) is what travels in the
 * game's JSON.
 * </p>
 */
public enum CardValue {

    ACE(1),

    TWO(2),

    THREE(3),

    FOUR(4),

    FIVE(5),

    SIX(6),

    SEVEN(7),

    EIGHT(8),

    NINE(9),

    TEN(10),

    JACK(11),

    QUEEN(12),

    KING(13),

    /**
     * Code 0 yet declared last, so the value comparators put it after king while its code is the
     * lowest.
     */
    JOKER(0);

    /**
     * The int code of the value.
     */
    private int value;

    private CardValue(final int value) {
        this.value = value;
    }

    /**
     * Convert a int value to the respective CardValue enum.
     * 
     * @param value
     *            value int code.
     * @return value enum, or null if there is none for the code.
     */
    public static CardValue getByValue(final int value) {
        // Linear scan over fourteen values; a code outside 0 to 13 gives null, so JSON readers
        // must check.
        for (CardValue cardValue : CardValue.values()) {
            if (cardValue.value == value) {
                return cardValue;
            }
        }
        return null;
    }

    /**
     * Retrieves the enumeration value.
     * 
     * @return {@link #value}
     */
    public final int getValueIntValue() {
        return value;
    }
}
