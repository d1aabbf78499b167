/*
 * Command strings for the connection layer, such as ping, server, lobby and match connection, and
 * errors. PLAYER_PROFILE sends "profile" and PLAYER_INFO sends "player", not their constant names.
 */
package com.galrelio.multiplayer.commands;

public class ConnectionCommandConstants {
    //Commands
    public static final String PING = "ping";
    public static final String CONNECT_SERVER = "connectServer";
    public static final String CONNECT_LOBBY = "connectLobby";
    public static final String CONNECT_MATCH = "connectMatch";
    public static final String ERROR = "error";
    public static final String PLAYER_PROFILE = "profile";
    public static final String PLAYER_INFO = "player";
    public static final String CONFIG_PARAMETERS = "configParameters";
}
