package com.lormeren.smartfoxsocial.model.commands;

/**
 * Client to server: creates a friend match room reached by ticket; the server answers with the
 * same command naming the room and its ticket.
 */
public class CreateFriendMatchTicket extends ExtensionCommand {

    private int numPlayers;
    private String playerId;
    private String matchRoomName;
    private String matchTicket;

    public int getNumPlayers() {
        return numPlayers;
    }

    /**
     * Set before sending. The answer carries it back to SFSFriendMatchData.
     */
    public void setNumPlayers(int numPlayers) {
        this.numPlayers = numPlayers;
    }

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getMatchRoomName() {
        return matchRoomName;
    }

    /**
     * Filled only in the server's answer. This is the ticket that leads to the room.
     */
    public String getMatchTicket() {
        return matchTicket;
    }
}
