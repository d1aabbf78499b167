package com.lormeren.buraco.model.meld;

/**
 * <p>
 * Enum that provides all the possibilities that a {@link Meld} can be in the
 * context of the tranca game.
 * </p>
 */
public enum MeldScoreTypeTranca {
    /**
     * The meld (baixo) is a red 3 that scores positively.
     */
    POSITIVE_RED_THREE,
    /**
     * The meld (baixo) is a red 3 that scores negatively.
     */
    NEGATIVE_RED_THREE,
    /**
     * Normal meld (baixo), which has not reached the minimum canasta size.
     */
    NORMAL,
    /**
     * The meld (baixo) is a clean canasta. There is no wildcard included in it.
     */
    CLEAN,
    /**
     * The meld (baixo) used a wild card (coringa or 2).
     */
    DIRTY;

    /**
     * Minimum size for a full canasta score.
     */
    private static final int MINIMUN_CANASTA_SIZE = 7;

    /**
     * The size of the red three card meld.
     */
    private static final int RED_THREE_SIZE = 1;

    /**
     * Gets the minimum size to be considered a canasta.
     * 
     * @return {@link #MINIMUN_CANASTA_SIZE}.
     */
    public static final int getMinimunCanastaSize() {
        // Same threshold as in buraco: 7 cards for a canasta score.
        return MINIMUN_CANASTA_SIZE;
    }

    /**
     * The size of the red three card meld.
     * 
     * @return {@link #RED_THREE_SIZE}.
     */
    public static final int getRedThreeSize() {
        // A red three meld holds exactly one card, unlike any canasta.
        return RED_THREE_SIZE;
    }
}
