/*
 * Holds one friend match room as the client tracks it: the room name, player id and table size
 * from the server's creation answer, plus generation, server host and port, and, for ticket rooms,
 * the ticket. The two protected constructors copy their fields from a CreateFriendMatch or
 * CreateFriendMatchTicket reply. Every other field stays 0 or null until a setter fills it, and
 * every field can be changed later through its setter.
 */
package com.lormeren.smartfoxsocial.model;

import com.lormeren.smartfoxsocial.model.commands.CreateFriendMatch;
import com.lormeren.smartfoxsocial.model.commands.CreateFriendMatchTicket;

/**
 * A friend match room: its name, the player, the table size, and where and in which server
 * generation it lives; ticket rooms also carry their ticket.
 */
public class SFSFriendMatchData {

    private String matchRoomName;
    private String playerId;
    private int numPlayers;
    /**
     * Server generation the room belongs to; 0 until set, since neither constructor fills it.
     */
    private int generation;
    private String serverHost;
    private int serverPort;
    /**
     * Null for rooms built from a CreateFriendMatch reply, which has no ticket.
     */
    private String matchTicket;

    /**
     * Leaves every field null or 0 for the setters to fill.
     */
    public SFSFriendMatchData() {
    }

    /**
     * Room, player and table size as the server answered the creation.
     */
    protected SFSFriendMatchData(CreateFriendMatch data) {
        this.matchRoomName = data.getMatchRoomName();
        this.playerId = data.getPlayerId();
        this.numPlayers = data.getNumPlayers();
    }

    /**
     * Same copy as the CreateFriendMatch constructor plus the ticket; generation, host and port
     * still stay unset.
     */
    protected SFSFriendMatchData(CreateFriendMatchTicket data) {
        this.matchRoomName = data.getMatchRoomName();
        this.playerId = data.getPlayerId();
        this.numPlayers = data.getNumPlayers();
        this.matchTicket = data.getMatchTicket();
    }

    public String getMatchRoomName() {
        return matchRoomName;
    }

    public void setMatchRoomName(String matchRoomName) {
        this.matchRoomName = matchRoomName;
    }

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public int getNumPlayers() {
        return numPlayers;
    }

    public void setNumPlayers(int numPlayers) {
        this.numPlayers = numPlayers;
    }

    public int getGeneration() {
        return generation;
    }

    public void setGeneration(int generation) {
        this.generation = generation;
    }

    public String getServerHost() {
        return serverHost;
    }

    public void setServerHost(String serverHost) {
        this.serverHost = serverHost;
    }

    public int getServerPort() {
        return serverPort;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public String getMatchTicket() {
        return matchTicket;
    }

    public void setMatchTicket(String matchTicket) {
        this.matchTicket = matchTicket;
    }

    /**
     * Prints every field, including the ticket.
     */
    @Override
    public String toString() {
        return "SFSFriendMatchData{" +
                "matchRoomName='" + matchRoomName + '\'' +
                ", playerId='" + playerId + '\'' +
                ", numPlayers=" + numPlayers +
                ", generation=" + generation +
                ", serverHost='" + serverHost + '\'' +
                ", serverPort=" + serverPort +
                ", matchTicket='" + matchTicket + '\'' +
                '}';
    }
}
