package com.lormeren.social.v2.mvp.model.pojo;

/**
 * Object representing an old position index and a new position index of a seat in a table
 */

public class PlayerSeatPositionDiff {

    /**
     * Both positions default to 0 when the no-argument constructor is used.
     */
    int playerOldPosition;
    int playerNewPosition;

    public PlayerSeatPositionDiff() {}

    public PlayerSeatPositionDiff(int playerOldPosition, int playerNewPosition) {
        this.playerOldPosition = playerOldPosition;
        this.playerNewPosition = playerNewPosition;
    }



    public int getPlayerOldPosition() {
        return playerOldPosition;
    }

    public void setPlayerOldPosition(int playerOldPosition) {
        this.playerOldPosition = playerOldPosition;
    }

    public int getPlayerNewPosition() {
        return playerNewPosition;
    }

    public void setPlayerNewPosition(int playerNewPosition) {
        this.playerNewPosition = playerNewPosition;
    }


}
