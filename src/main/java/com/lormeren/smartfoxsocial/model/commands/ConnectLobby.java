package com.lormeren.smartfoxsocial.model.commands;

/**
 * Server to client: the player is in the lobby room of that name.
 */
public class ConnectLobby extends ExtensionCommand {

    private String lobbyName;

    /**
     * Null when the server's JSON has no lobbyName.
     */
    public String getLobbyName() {
        return lobbyName;
    }
}
