/*
 * Holds one received chat message as handed to the friend match listener: sender id, display name
 * and text. All three are filled by setters and stay null until set.
 */
package com.lormeren.smartfoxsocial.model;

/**
 * A chat message received in a friend match room, with the sender's name resolved from the seats.
 */
public class SFSPlayersMessage {

    private String playerId;
    /**
     * Set by whoever builds the message; the class does no lookup of its own.
     */
    private String playerName;
    private String message;

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "SFSPlayersMessage{" +
                "playerId='" + playerId + '\'' +
                ", playerName='" + playerName + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
