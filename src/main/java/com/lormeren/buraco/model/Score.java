package com.lormeren.buraco.model;

import java.io.Serializable;

/**
 * <p>
 * Class that holds all the score information.
 * </p>
 */
public class Score implements Serializable {

    /**
     * Kept fixed so serialized scores stay readable after compatible changes to this class.
     * Changing it makes stored instances fail to deserialize.
     */
    private static final long serialVersionUID = -7297168505631976177L;

    /**
     * Total score of the team. This variable is the sum of the canasta scores
     * and the table cards score.
     */
    private int total;

    /**
     * Score amount of the canastas made with the Ace to Ace, that is, a
     * sequence with the following series of cards: A23...QKA.
     */
    private int aceToAceCanasta;

    /**
     * Score amount of the canastas made with the Ace to King, that is, a
     * sequence with the following series of cards: A23...QK.
     */
    private int aceToKingCanasta;

    /**
     * Score amount of the canastas that are clean (do not have any wild cards:
     * 2 or joker).
     */
    private int cleanCanasta;

    /**
     * Score amount of the canastas that are dirty (do have wild cards: 2 or
     * joker).
     */
    private int dirtyCanasta;

    /**
     * Score amount related to the pot of the team.
     */
    private int potPenalty;

    /**
     * Flat score amount granted for the team for going out.
     */
    private int goingOutPoints;

    /**
     * Score amount that should be descressed from the total, since the team
     * holds cards in his hands.
     */
    private int handCardsPenalty;

    /**
     * Score amount relative to the RED_THREE card.
     */
    private int redThreeCard;
    
    /**
     * Score amount relative to the cards the team put on the table.
     */
    private int tableCards;

    /**
     * Returns the total score this team has.
     * 
     * @return the total score this team has.
     */
    public final int getTotal() {
        // Returns the sum from the last updateTotalScore call, or zero if it was never called. The
        // setters do not refresh it.
        return this.total;
    }

    /**
     * Updates the total score with the canasta and table cards fields of this
     * class. Red three, hand cards, pot penalty and going out points are not
     * included in the total.
     */
    public final void updateTotalScore() {
        // Call this after the last setter, or getTotal keeps the older sum. For example, canastas
        // of 200, 100, 0 and 0 plus 150 table cards give 450. Plain int addition wraps silently on
        // overflow.
        this.total = aceToAceCanasta + aceToKingCanasta + cleanCanasta + dirtyCanasta + tableCards;
    }

    public final int getAceToAceCanasta() {
        return aceToAceCanasta;
    }

    public final void setAceToAceCanasta(final int canastaAceToAce) {
        this.aceToAceCanasta = canastaAceToAce;
    }

    public final int getAceToKingCanasta() {
        return aceToKingCanasta;
    }

    public final void setAceToKingCanasta(final int canastaAceToKing) {
        this.aceToKingCanasta = canastaAceToKing;
    }

    public final int getCleanCanasta() {
        return cleanCanasta;
    }

    public final void setCleanCanasta(final int canastaClean) {
        this.cleanCanasta = canastaClean;
    }

    public final int getDirtyCanasta() {
        return dirtyCanasta;
    }

    public final void setDirtyCanasta(final int canastaDirty) {
        this.dirtyCanasta = canastaDirty;
    }
    
    public final int getTableCards() {
        return tableCards;
    }

    public final void setTableCards(final int tableCards) {
        this.tableCards = tableCards;
    }

    public final int getPotPenalty() {
        return potPenalty;
    }

    public final void setPotPenalty(final int potPenalty) {
        this.potPenalty = potPenalty;
    }

    public final int getGoingOutPoints() {
        return goingOutPoints;
    }

    public final void setGoingOutPoints(final int goingOutPoints) {
        this.goingOutPoints = goingOutPoints;
    }

    public final int getHandCardsPenalty() {
        return handCardsPenalty;
    }

    public final void setHandCardsPenalty(final int handCardsPenalty) {
        this.handCardsPenalty = handCardsPenalty;
    }

    public final int getRedThreeCard() {
        return redThreeCard;
    }

    public final void setRedThreeCard(final int redThreeCard) {
        this.redThreeCard = redThreeCard;
    }

    @Override
    public String toString() {
        // Lists every component, including those left out of total, so a log line shows why total
        // differs from their sum.
        return "Score [aceToAceCanasta=" + aceToAceCanasta + ", aceToKingCanasta=" + aceToKingCanasta + ", cleanCanasta="
                + cleanCanasta + ", dirtyCanasta=" + dirtyCanasta + ", redThreeCard=" + redThreeCard + ", tableCards="
                + tableCards + ", potPenalty=" + potPenalty + ", goingOutPoints=" + goingOutPoints + ", handCardsPenalty="
                + handCardsPenalty + ", total=" + total + "]";
    }
}
