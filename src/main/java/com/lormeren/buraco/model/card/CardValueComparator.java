package com.lormeren.buraco.model.card;

import java.util.Comparator;

/**
 * <p>
 * Compares two cards, based on their value, regardless of their suits.
 * </p>
 */
public class CardValueComparator implements Comparator<Card> {

    @Override
    public final int compare(final Card card1, final Card card2) {
        // Suit and deck are ignored, so cards of equal value compare as 0, and a stable sort keeps
        // their input order.
        return card1.getValue().compareTo(card2.getValue());
    }

}
