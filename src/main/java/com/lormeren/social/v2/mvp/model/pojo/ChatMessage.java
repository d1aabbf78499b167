package com.lormeren.social.v2.mvp.model.pojo;

/**
 * A lobby chat message as the chat shows it: who wrote it and what.
 */
public class ChatMessage {

    /**
     * Both fields start null, and the chat shows whatever is set, unchecked.
     */
    private String playerName;
    private String message;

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
}
