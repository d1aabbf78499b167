package com.lormeren.smartfoxsocial.model.commands;

/**
 * A chat message in a room, sent by the client and echoed by the server to everyone in the room.
 */
public class PlayersMessage extends ExtensionCommand {

    private String playerId;
    private String message;

    public String getPlayerId() {
        return playerId;
    }

    /**
     * On an echoed message, this is the sender's id, which need not be the local player.
     */
    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
