package com.lormeren.smartfoxsocial.model.commands;

/**
 * Client to server: the room owner starts the friend match of that ticket.
 */
public class StartFriendsMatch extends ExtensionCommand {

    private String playerId;
    private String matchTicket;

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    /**
     * The ticket that CreateFriendMatchTicket returned for this room.
     */
    public void setMatchTicket(String matchTicket) {
        this.matchTicket = matchTicket;
    }
}
