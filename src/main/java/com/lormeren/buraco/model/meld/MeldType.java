package com.lormeren.buraco.model.meld;

/**
 * Enum that provides the possible types for a meld (baixo) in the game.
 */
public enum MeldType {
    /**
     * Hold the types of the meld (baixo) that has a sequence of cards. Ex.:
     * 34567
     */
    SEQUENCE,
    /**
     * Hold the type of the meld (baixo) that has cards of the same value.
     * Ex.: 888.
     */
    SAME_VALUE;

    /**
     * Always returns null.
     * 
     * @return null
     */
    public static MeldType getMeldType() {
        return null;
    }
}
