package com.lormeren.smartfoxsocial.model.commands;

/**
 * Client to server: the player leaves the match.
 */
public class QuitPlayer extends ExtensionCommand {

    private String playerId;

    /**
     * If unset, Gson leaves it out of the JSON.
     */
    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }
}
