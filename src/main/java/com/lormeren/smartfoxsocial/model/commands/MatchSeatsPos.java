package com.lormeren.smartfoxsocial.model.commands;

import java.util.List;

/**
 * Server to client: who sits where in the friend match room (players and bots), the table size
 * and the time left to start the match, in milliseconds.
 */
public class MatchSeatsPos extends ExtensionCommand {

    private List<PlayerSeatPos> playersSeatPos;
    private List<BotSeatPos> botsSeatPos;
    private int numPlayers;
    private long startFriendMatchTimeout;

    /**
     * Null, not empty, when the server omits the list, so check before iterating.
     */
    public List<PlayerSeatPos> getPlayersSeatPos() {
        return playersSeatPos;
    }

    public List<BotSeatPos> getBotsSeatPos() {
        return botsSeatPos;
    }

    public int getNumPlayers() {
        return numPlayers;
    }

    /**
     * In milliseconds, so 30000 is 30 seconds.
     */
    public long getStartFriendMatchTimeout() {
        return startFriendMatchTimeout;
    }
}
