package com.lormeren.social.model;

import com.lormeren.social.v2.mvp.model.pojo.GameDetails;

/**
 * An invitation received from a friend to play a match of a game type, by ticket.
 */
public class MatchChallenge {

    private Friend challenger;
    private GameDetails gameType;
    private String matchTicket;

    /**
     * No argument is checked, and each one is kept as given.
     */
    public MatchChallenge(Friend challenger, GameDetails gameType, String matchTicket) {
        this.challenger = challenger;
        this.gameType = gameType;
        this.matchTicket = matchTicket;
    }

    public Friend getChallenger() {
        return challenger;
    }

    public GameDetails getGameType() {
        return gameType;
    }

    public String getMatchTicket() {
        return matchTicket;
    }
}
