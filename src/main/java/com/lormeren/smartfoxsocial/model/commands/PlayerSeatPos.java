/*
 * Holds one seated player's identity and seat number from the server's seat list. It has no
 * setters, so its fields are filled when the matchSeatsPos JSON is read, and the code here only
 * reads them.
 */
package com.lormeren.smartfoxsocial.model.commands;

import java.io.Serializable;

/**
 * A player's seat in a friend match room, as matchSeatsPos lists it.
 */
public class PlayerSeatPos implements Serializable {

    /**
     * Fixed serialization version for Java serialization.
     */
    private static final long serialVersionUID = 1L;

    private String playerId;
    private String screenName;
    private String avatarUrl;
    private String platformName;
    private String platformUserId;
    private int seatPos;

    public String getPlayerId() {
        return playerId;
    }

    public String getScreenName() {
        return screenName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getPlatformName() {
        return platformName;
    }

    public String getPlatformUserId() {
        return platformUserId;
    }

    public int getSeatPos() {
        return seatPos;
    }

    @Override
    public String toString() {
        // Leaves out the avatar URL and the platform fields.
        return "PlayerSeatPos{playerId='" + playerId + "', screenName='" + screenName + "', seatPos=" + seatPos + "}";
    }
}
