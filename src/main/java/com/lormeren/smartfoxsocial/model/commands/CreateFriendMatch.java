package com.lormeren.smartfoxsocial.model.commands;

/**
 * Client to server: creates a friend match room inviting one player; the server answers with the
 * same command naming the room.
 */
public class CreateFriendMatch extends ExtensionCommand {

    private int numPlayers;
    private String playerId;
    private String playerIdInvited;
    private String matchRoomName;

    public int getNumPlayers() {
        return numPlayers;
    }

    public void setNumPlayers(int numPlayers) {
        this.numPlayers = numPlayers;
    }

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    /**
     * There is no getter, because the invited id only travels to the server.
     */
    public void setPlayerIdInvited(String playerIdInvited) {
        this.playerIdInvited = playerIdInvited;
    }

    /**
     * Filled only in the server's answer. It is null in the command the client builds.
     */
    public String getMatchRoomName() {
        return matchRoomName;
    }
}
