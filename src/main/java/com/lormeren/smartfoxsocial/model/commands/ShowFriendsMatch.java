package com.lormeren.smartfoxsocial.model.commands;

/**
 * Server to client after a login with a match ticket: the ticket is valid and names this room.
 */
public class ShowFriendsMatch extends ExtensionCommand {

    private String matchRoomName;

    /**
     * Null if the server's JSON has no matchRoomName.
     */
    public String getMatchRoomName() {
        return matchRoomName;
    }
}
