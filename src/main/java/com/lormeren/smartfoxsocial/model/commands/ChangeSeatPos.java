package com.lormeren.smartfoxsocial.model.commands;

/**
 * Client to server: swaps the players of two seats of the friend match room.
 */
public class ChangeSeatPos extends ExtensionCommand {

    private int seatPos;
    private int newSeatPos;

    /**
     * An unset seat travels as seat 0, so set both.
     */
    public void setSeatPos(int seatPos) {
        this.seatPos = seatPos;
    }

    public void setNewSeatPos(int newSeatPos) {
        this.newSeatPos = newSeatPos;
    }
}
