package com.lormeren.smartfoxsocial.model.commands;

/**
 * Server to client: the player must connect to another host (same port).
 */
public class ConnectServer extends ExtensionCommand {

    private String hostName;

    /**
     * Only the host changes. The current port is kept.
     */
    public String getHostName() {
        return hostName;
    }
}
