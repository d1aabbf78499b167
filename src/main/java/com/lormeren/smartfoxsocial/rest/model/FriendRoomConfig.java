package com.lormeren.smartfoxsocial.rest.model;

/**
 * Where a ticket's friend match room lives: the game server (platform, host, port) and the table
 * (game type, number of players), as the room config service answers for a ticket.
 */
public class FriendRoomConfig {

    /**
     * Nothing in this class writes these fields, so any field that is never set reads as null or
     * 0.
     */
    private String ticket;
    private String platform;
    private String serverName;
    private int serverPort;
    private String gameType;
    private int numberOfPlayers;

    public String getTicket() {
        return ticket;
    }

    public String getPlatform() {
        return platform;
    }

    public String getServerName() {
        return serverName;
    }

    public int getServerPort() {
        return serverPort;
    }

    public String getGameType() {
        return gameType;
    }

    public int getNumberOfPlayers() {
        return numberOfPlayers;
    }

    @Override
    public String toString() {
        // The ticket is printed too, so any log of this object also holds the match ticket.
        return "FriendRoomConfig{" +
                "ticket='" + ticket + '\'' +
                ", platform='" + platform + '\'' +
                ", serverName='" + serverName + '\'' +
                ", serverPort=" + serverPort +
                ", gameType='" + gameType + '\'' +
                ", numberOfPlayers=" + numberOfPlayers +
                '}';
    }
}
