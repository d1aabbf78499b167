package com.lormeren.buraco.model;

import com.lormeren.buraco.model.card.Card;

import java.io.Serializable;
import java.util.List;

/**
 * Class that holds the reference to the stock cards.
 */
public class Stock implements Serializable {

    private static final long serialVersionUID = -5031812883895387251L;

    /**
     * Never assigned, so getCards always returns null, and callers must handle a null list.
     */
    private final List<Card> cards = null;

    /**
     * Retrieves the stock cards.
     * 
     * @return the stock cards.
     */
    public final List<Card> getCards() {
        return cards;
    }

    @Override
    public String toString() {
        return "Stock [cards=" + cards + "]";
    }

    public static final long getSerialversionuid() {
        return serialVersionUID;
    }
}
