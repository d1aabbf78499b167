package com.lormeren.buraco.model.card;

import java.util.Comparator;

/**
 * <p>
 * Compares two cards, based on their suit and then, case needed, their value.
 * </p>
 */
public class CardSuitValueComparator implements Comparator<Card> {

    @Override
    public final int compare(final Card card1, final Card card2) {
        // Orders by Suit declaration order, HEARTS first and JOKER_TWO last, then by value order.
        // It throws if either card's suit or value is null.
        int compare = card1.getSuit().compareTo(card2.getSuit());
        if (compare == 0) {
            compare = card1.getValue().compareTo(card2.getValue());
        }

        return compare;

    }

}
