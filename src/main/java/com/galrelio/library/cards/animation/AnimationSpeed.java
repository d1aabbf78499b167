/*
 * Keeps global animation timings as mutable static fields, each picked from a per-speed table.
 * setDuration sets the general speed for throw, move and flip timings, and also the dealing group
 * (deal, cut, shuffle and card spread) unless a dealing speed other than DEFAULT is stored.
 * setDealingDuration stores that dealing speed and refreshes the dealing group at once, using the
 * general speed when it is DEFAULT. All fields start at NORMAL values.
 */
package com.galrelio.library.cards.animation;

public class AnimationSpeed {

    /**
     * A tick is the interval from when a card is clicked to when it starts moving. In seconds.
     */
    public static final float TICK = 0.25f;
    /**
     * Time (seconds) that takes a card moves from the player position to the trick pile
     */
    public static final float CARD_TO_PILE = 0.15f;

    public static final int DEFAULT = -1;
    public static final int FAST = 0;
    public static final int NORMAL = 1;
    public static final int SLOW = 2;

    /**
     * Tables are indexed by speed constant (0 fast, 1 normal, 2 slow), so FAST, NORMAL and SLOW
     * must stay 0 to 2 and DEFAULT (-1) must never reach an index.
     */
    public static final float[] CARD_MOVE = new float[] { 0.40f, 0.90f, 1.40f };
    private static final float[] CARD_THROW = new float[] { 0.40f, 0.80f, 1.20f };
    private static final float[] ANIM_DIST_CARDS = new float[] { 0.08f, 0.50f, 2.00f };
    private static final float[] ANIM_FLIP = new float[] { 0.10f, 0.20f, 0.40f };
    private static final float[] ANIM_SHUFFLE = new float[] { 0.10f, 0.20f, 0.40f };

    /**
     * Tick counts per speed: for example, SLOW shuffles over 24 ticks, while a cut takes 4 at
     * every speed.
     */
    private static final int[] TICK_SHUFFLE = new int[] { 4, 8, 24 };
    private static final int[] TICK_CUT = new int[] { 4, 4, 4 };

    // Speed used for dealing, shuffling and cutting; DEFAULT follows the general speed
    public static int dealingDuration = AnimationSpeed.DEFAULT;
    public static float cardDeal = AnimationSpeed.CARD_MOVE[AnimationSpeed.NORMAL];
    public static float animShuffle = AnimationSpeed.ANIM_SHUFFLE[AnimationSpeed.NORMAL];
    public static int tickShuffle = AnimationSpeed.TICK_SHUFFLE[AnimationSpeed.NORMAL];
    public static int tickCut = AnimationSpeed.TICK_CUT[AnimationSpeed.NORMAL];

    public static float cardThrow = AnimationSpeed.CARD_THROW[AnimationSpeed.NORMAL];
    public static float cardMove = AnimationSpeed.CARD_MOVE[AnimationSpeed.NORMAL];
    public static float animDistCards = AnimationSpeed.ANIM_DIST_CARDS[AnimationSpeed.NORMAL];
    public static float animFlip = AnimationSpeed.ANIM_FLIP[AnimationSpeed.NORMAL];

    /**
     * The general speed is remembered here so setDealingDuration can fall back to it when given
     * DEFAULT.
     */
    private static int type = AnimationSpeed.NORMAL;

    private AnimationSpeed() {

    }

    public static void setDuration( int type ) {

        // Any value outside the three speeds, DEFAULT included, becomes NORMAL;
        // setDuration(DEFAULT) uses index 1.
        if ( type != AnimationSpeed.FAST && type != AnimationSpeed.NORMAL && type != AnimationSpeed.SLOW ) {
            type = AnimationSpeed.NORMAL;
        }

        AnimationSpeed.type = type;

        AnimationSpeed.cardThrow = AnimationSpeed.CARD_THROW[type];
        AnimationSpeed.cardMove = AnimationSpeed.CARD_MOVE[type];
        AnimationSpeed.animFlip = AnimationSpeed.ANIM_FLIP[type];

        // a valid dealing speed overrides the general speed for dealing animations
        if ( AnimationSpeed.dealingDuration != AnimationSpeed.DEFAULT &&
                ( AnimationSpeed.dealingDuration == AnimationSpeed.FAST ||
                        AnimationSpeed.dealingDuration == AnimationSpeed.NORMAL ||
                        AnimationSpeed.dealingDuration == AnimationSpeed.SLOW ) ) {
            // The parameter is reused as the dealing index after the general type has been stored;
            // general SLOW with dealing FAST gives cardMove 1.40 but cardDeal 0.40.
            type = AnimationSpeed.dealingDuration;
        }

        AnimationSpeed.cardDeal = AnimationSpeed.CARD_MOVE[type];
        AnimationSpeed.tickCut = AnimationSpeed.TICK_CUT[type];
        AnimationSpeed.tickShuffle = AnimationSpeed.TICK_SHUFFLE[type];
        AnimationSpeed.animDistCards = AnimationSpeed.ANIM_DIST_CARDS[type];
        AnimationSpeed.animShuffle = AnimationSpeed.ANIM_SHUFFLE[type];
    }

    public static void setDealingDuration( int dealingDuration ) {

        if ( dealingDuration != AnimationSpeed.FAST &&
                dealingDuration != AnimationSpeed.NORMAL &&
                dealingDuration != AnimationSpeed.SLOW &&
                dealingDuration != AnimationSpeed.DEFAULT ) {
            // Unknown values turn into DEFAULT, not NORMAL, so dealing then follows the general
            // speed.
            dealingDuration = AnimationSpeed.DEFAULT;
        }

        AnimationSpeed.dealingDuration = dealingDuration;

        if ( dealingDuration == AnimationSpeed.DEFAULT ) {
            // Uses the stored general speed, which is NORMAL until setDuration is called.
            AnimationSpeed.cardDeal = AnimationSpeed.CARD_MOVE[AnimationSpeed.type];
            AnimationSpeed.tickCut = AnimationSpeed.TICK_CUT[AnimationSpeed.type];
            AnimationSpeed.tickShuffle = AnimationSpeed.TICK_SHUFFLE[AnimationSpeed.type];
            AnimationSpeed.animDistCards = AnimationSpeed.ANIM_DIST_CARDS[AnimationSpeed.type];
            AnimationSpeed.animShuffle = AnimationSpeed.ANIM_SHUFFLE[AnimationSpeed.type];
        } else {
            AnimationSpeed.cardDeal = AnimationSpeed.CARD_MOVE[dealingDuration];
            AnimationSpeed.tickCut = AnimationSpeed.TICK_CUT[dealingDuration];
            AnimationSpeed.tickShuffle = AnimationSpeed.TICK_SHUFFLE[dealingDuration];
            AnimationSpeed.animDistCards = AnimationSpeed.ANIM_DIST_CARDS[dealingDuration];
            AnimationSpeed.animShuffle = AnimationSpeed.ANIM_SHUFFLE[dealingDuration];
        }
    }
}
