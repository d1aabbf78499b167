/*
 * Holds a friend match room's seat layout for the listener: player seats, bot seats, table size
 * and start timeout. Each value is set from outside and stays null or 0 until then. The setters
 * keep the lists the caller passes rather than copies, so later changes the caller makes to those
 * lists show here.
 */
package com.lormeren.smartfoxsocial.model;

import com.lormeren.smartfoxsocial.model.commands.BotSeatPos;
import com.lormeren.smartfoxsocial.model.commands.PlayerSeatPos;

import java.util.List;

/**
 * Seats of a friend match room as the last matchSeatsPos gave them; the timeout is in
 * milliseconds.
 */
public class SFSRoomStatus {

    private List<PlayerSeatPos> playersSeatPos;
    private List<BotSeatPos> botsSeatPos;
    private int numPlayers;
    /**
     * Kept as a long, the same type MatchSeatsPos uses.
     */
    private long startFriendMatchTimeout;

    public List<PlayerSeatPos> getPlayersSeatPos() {
        return playersSeatPos;
    }

    public void setPlayersSeatPos(List<PlayerSeatPos> playersSeatPos) {
        this.playersSeatPos = playersSeatPos;
    }

    public List<BotSeatPos> getBotsSeatPos() {
        return botsSeatPos;
    }

    public void setBotsSeatPos(List<BotSeatPos> botsSeatPos) {
        this.botsSeatPos = botsSeatPos;
    }

    public int getNumPlayers() {
        return numPlayers;
    }

    public void setNumPlayers(int numPlayers) {
        this.numPlayers = numPlayers;
    }

    public long getStartFriendMatchTimeout() {
        return startFriendMatchTimeout;
    }

    public void setStartFriendMatchTimeout(long startFriendMatchTimeout) {
        this.startFriendMatchTimeout = startFriendMatchTimeout;
    }

    /**
     * The lists print through each seat's own toString, so players show id, name and seat, and
     * bots show name and seat.
     */
    @Override
    public String toString() {
        return "SFSRoomStatus{" +
                "playersSeatPos=" + playersSeatPos +
                ", botsSeatPos=" + botsSeatPos +
                ", numPlayers=" + numPlayers +
                ", startFriendMatchTimeout=" + startFriendMatchTimeout +
                '}';
    }
}
