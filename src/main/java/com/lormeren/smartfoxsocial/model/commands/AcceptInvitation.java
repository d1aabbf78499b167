package com.lormeren.smartfoxsocial.model.commands;

/**
 * Client to server: takes a seat in the friend match room the player was invited to.
 */
public class AcceptInvitation extends ExtensionCommand {

    private String playerId;
    private String roomName;
    private int seatPos;

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    /**
     * Gson still writes an unset primitive, so this travels as seat 0 if never set.
     */
    public void setSeatPos(int seatPos) {
        this.seatPos = seatPos;
    }
}
