package com.lormeren.smartfoxsocial.model.commands;

/**
 * Server to client: the player is in the match room of that name; friendTable tells a friend
 * match from a public one.
 */
public class ConnectMatch extends ExtensionCommand {

    private String matchRoomName;
    private String playerId;
    private boolean friendTable;

    public String getMatchRoomName() {
        return matchRoomName;
    }

    public String getPlayerId() {
        return playerId;
    }

    /**
     * False both for a public match and when the field is missing from the JSON.
     */
    public boolean isFriendTable() {
        return friendTable;
    }
}
