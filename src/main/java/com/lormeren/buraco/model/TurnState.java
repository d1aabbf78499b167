package com.lormeren.buraco.model;

/**
 * Enumeration to clarify if the turn is in draw a card state or discard a card
 * state.
 */
public enum TurnState {

    /**
     * Indicates the user can draw a card.
     */
    DRAW(1),

    /**
     * Indicates the user can discard a card.
     */
    DISCARD(2);

    /**
     * The codes 1 and 2 let the state travel as an int, and getByValue maps them back.
     */
    private int enumValue;

    /**
     * Constructor of TurnState.
     * 
     * @param enumValue
     *            value of TurnState
     */
    private TurnState(final int enumValue) {
        this.enumValue = enumValue;
    }

    /**
     * Retrieves the {@link TurnState} enum value.
     * 
     * @return {@link #enumValue}
     */
    public int getValue() {
        return enumValue;
    }

    /**
     * Returns the TurnState value.
     * 
     * @param value
     *            TurnState's value
     * @return TurnState for the respective value, null case it doesn't exists
     */
    public static TurnState getByValue(final int value) {
        // Linear scan over both constants. Any value other than 1 or 2 returns null, so callers
        // must check for it.
        for (TurnState turnState : TurnState.values()) {
            if (turnState.getValue() == value) {
                return turnState;
            }
        }
        return null;
    }
}
