package com.lormeren.buraco.model.meld;

import com.lormeren.buraco.model.card.Card;

import java.io.Serializable;
import java.util.List;

/**
 * <p>
 * Model that represents a meld (baixo) of the game. It has all the informations
 * and details about it.
 * </p>
 */
public final class Meld implements Serializable {

    private static final long serialVersionUID = 7353698296100125649L;

    /**
     * Represents the internal id of the meld (baixo).
     */
    private Integer id;

    /**
     * The cards that compose this meld (baixo).
     */
    private List<Card> cards;

    /**
     * The wild card (if a wild card is applied to this meld (baixo)).
     */
    private Card wildCard;

    /**
     * The type of this meld (baixo).
     */
    private MeldType meldType;

    /**
     * The score type of the meld in this particular context of the game.
     */
    private Integer meldTypeScore;

    /**
     * The score related with the cards of the meld.
     */
    private Integer cardsScore;

    /**
     * The score of the meld (combining the cards score and the type score).
     */
    private Integer totalScore;

    /**
     * Default constructor of the model; all the scores start at zero.
     */
    public Meld() {
        // The three scores start at zero, so their getters return non-null on a new meld. id,
        // cards, wildCard and meldType stay null until set.
        meldTypeScore = 0;
        cardsScore = 0;
        totalScore = 0;
    }

    /**
     * Gets the internal id of this meld (baixo).
     * 
     * @return {@link #id}.
     */
    public final Integer getId() {
        return id;
    }

    /**
     * Sets the internal id to the meld (baixo).
     * 
     * @param id
     *            the id to set.
     */
    public final void setId(final Integer id) {
        this.id = id;
    }

    /**
     * Gets all the cards in the meld (baixo).
     * 
     * @return {@link #cards}.
     */
    public final List<Card> getCards() {
        // Returns the stored list itself, so edits by a caller change this meld's cards.
        return cards;
    }

    /**
     * Sets all the cards in the meld (baixo).
     * 
     * @param cards
     *            the cards to set.
     */
    public final void setCards(final List<Card> cards) {
        // Stores the reference without copying, and a null list is kept as given.
        this.cards = cards;
    }

    /**
     * Gets the type of the meld (baixo).
     * 
     * @return {@link #meldType}.
     */
    public final MeldType getMeldType() {
        return meldType;
    }

    /**
     * Sets the type of the meld (baixo).
     * 
     * @param meldType
     *            the meldType to set.
     */
    public final void setMeldType(final MeldType meldType) {
        this.meldType = meldType;
    }

    /**
     * Gets the score obtained directly related with the type of the meld and
     * other context specific scenario (buraco, canasta limpa).
     * 
     * @return {@link #meldTypeScore}.
     */
    public final Integer getMeldTypeScore() {
        return meldTypeScore;
    }

    /**
     * Sets the score obtained directly related with the type of the meld and
     * other context specific scenario (buraco, canasta limpa).
     * 
     * @param meldTypeScore
     *            the meldTypeScore to set.
     */
    public final void setMeldTypeScore(final Integer meldTypeScore) {
        // A null passed here is stored and returned as is, undoing the zero default.
        this.meldTypeScore = meldTypeScore;
    }

    /**
     * Gets the score related with the cards of the meld (baixo).
     * 
     * @return {@link #cardsScore}.
     */
    public final Integer getCardsScore() {
        return cardsScore;
    }

    /**
     * Sets the score related with the cards of the meld (baixo).
     * 
     * @param cardsScore
     *            the cardsScore to set.
     */
    public final void setCardsScore(final Integer cardsScore) {
        this.cardsScore = cardsScore;
    }

    /**
     * Gets the total score of the meld (baixo).
     * 
     * @return {@link #totalScore}.
     */
    public final Integer getTotalScore() {
        return totalScore;
    }

    /**
     * Sets the total score of the meld (baixo).
     * 
     * @param totalScore
     *            the totalScore to set.
     */
    public final void setTotalScore(final Integer totalScore) {
        // Stored as given. Nothing here keeps totalScore equal to meldTypeScore plus cardsScore,
        // so callers must set all three.
        this.totalScore = totalScore;
    }

    /**
     * Gets the wild card if there is a wild card on the meld (baixo).
     * 
     * @return {@link #wildCard}.
     */
    public Card getWildCard() {
        return wildCard;
    }

    /**
     * Sets the wild card for the meld (baixo).
     * 
     * @param wildCard
     *            the wildCard to set.
     */
    public void setWildCard(Card wildCard) {
        // Holds a single card, so at most one wild card is recorded per meld.
        this.wildCard = wildCard;
    }

    @Override
    public String toString() {
        return "Meld [id=" + id + ", cards=" + cards + ", wildCard=" + wildCard + ", meldType=" + meldType + ", meldTypeScore="
                + meldTypeScore + ", cardsScore=" + cardsScore + ", totalScore=" + totalScore + "]";
    }
}
