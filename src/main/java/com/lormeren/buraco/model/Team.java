package com.lormeren.buraco.model;

import com.lormeren.buraco.model.meld.Meld;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * Class that holds basic information about a team.
 * </p>
 */
public class Team implements Serializable {

    private static final long serialVersionUID = -2134124610857659020L;

    /**
     * Variable that represents the team identification number.
     */
    private Integer id;

    /**
     * Team score.
     */
    private Score score = new Score();

    /**
     * Indicates whether the team is holding a pot.
     */
    private boolean pot;
    
    /**
     * All the melds published by a team.
     */
    private Map<Integer, Meld> melds = new HashMap<Integer, Meld>();

    /**
     * Returns the score of a team.
     * 
     * @return {@link #score}.
     */
    public final Score getScore() {
        return score;
    }

    /**
     * Sets the score of a team.
     * 
     * @param score
     *            the score to set.
     */
    public final void setScore(final Score score) {
        // Stores the reference without copying, so the caller and the team share one Score.
        this.score = score;
    }

    /**
     * Finds out whether a team is holding a pot.
     * 
     * @return <code>true</code> if it's a pot, false otherwise.
     */
    public final boolean isPot() {
        return pot;
    }

    /**
     * Sets the score pot for a team.
     * 
     * @param pot
     *            the boolean attribute to be set.
     */
    public final void setPot(final boolean pot) {
        this.pot = pot;
    }

    /**
     * Gets the team ID number.
     * 
     * @return {@link #id}
     */
    public final int getId() {
        return id;
    }

    /**
     * Retrieves all the melds that a team already has.
     */
    public Map<Integer, Meld> getMelds() {
        return melds;
    }

    /**
     * Sets all the melds that a team already has. All the data in this
     * collection will replace the old one available.
     * 
     * @param melds
     *            the melds to set.
     */
    public void setMelds(final Map<Integer, Meld> melds) {
        this.melds = melds;
    }

    @Override
    public String toString() {
        return "Team [id=" + id + ", score=" + score + ", pot=" + pot + ", melds=" + melds + "]";
    }

    public static final long getSerialversionuid() {
        return serialVersionUID;
    }
}
