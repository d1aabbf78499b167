package com.lormeren.buraco.model.meld;

/**
 * <p>
 * Enum that provides all the possibilities that a {@link Meld} can be in the
 * context of the buraco game.
 * </p>
 */
public enum MeldScoreTypeBuraco {
    /**
     * Normal meld (baixo), which has not reached the minimum canasta size.
     */
    NORMAL,
    /**
     * The meld (baixo) is called a canasta limpa. All the cards are natural and
     * there is no wild card.
     */
    CLEAN,
    /**
     * The meld (baixo) called a canasta suja. The cards are natural cards but
     * there is at least one wild card.
     */
    DIRTY,
    /**
     * The meld (baixo) is a sequence from Ace to King, with 13 cards. Only
     * applies to meld (baixo) of {@link MeldType#SEQUENCE} type.
     */
    ACE_TO_KING,
    /**
     * The Ace of the meld (baixo) is in both ends of the meld (baixo), so it
     * has 14 cards. Only applies to meld (baixo) of {@link MeldType#SEQUENCE}
     * type.
     */
    ACE_TO_ACE;

    /**
     * The minimum size a meld (baixo) must reach to score other points (clean
     * canasta or dirty canasta).
     */
    private static final int MINIMUN_CANASTA_SIZE = 7;

    /**
     * The size of the meld (baixo) (Ace to King).
     */
    private static final int CANASTA_ACE_TO_KING_SIZE = 13;

    /**
     * The size of the meld (baixo) (Ace to Ace).
     */
    private static final int CANASTA_ACE_TO_ACE_SIZE = 14;

    /**
     * Gets the minimum size to be considered a canasta.
     * 
     * @return {@link #MINIMUN_CANASTA_SIZE}.
     */
    public static final int getMinimunCanastaSize() {
        // A meld needs 7 cards to count as CLEAN or DIRTY. With 6 cards it stays NORMAL.
        return MINIMUN_CANASTA_SIZE;
    }

    /**
     * Size of the canasta Ace to King.
     * 
     * @return {@link #CANASTA_ACE_TO_KING_SIZE}.
     */
    public static final int getCanastaAceToKingSize() {
        // 13 cards cover A through K once, one card per value.
        return CANASTA_ACE_TO_KING_SIZE;
    }

    /**
     * Size of the canasta Ace to Ace.
     * 
     * @return {@link #CANASTA_ACE_TO_ACE_SIZE}.
     */
    public static final int getCanastaAceToAceSize() {
        // 14 cards, one more than ACE_TO_KING, because the ace appears at both ends of the
        // sequence.
        return CANASTA_ACE_TO_ACE_SIZE;
    }
}
