package com.lormeren.social.v2.mvp.model.pojo;

import java.io.Serializable;

/**
 * A seat of the ticket room as the lobby shows it: a player or a bot (bots have an avatar drawable
 * instead of a URL).
 */
public class PlayerSeatPos implements Serializable {

    /**
     * Seats are serialized, so changing this id breaks reading data written before the change.
     */
    private static final long serialVersionUID = 1L;

    private String playerId;
    private String platformUserId;
    private String platformName;
    private String screenName;
    private String avatarUrl;
    private int seatPos;
    /**
     * This is an Integer, not an int, so null can mean "no drawable". Players show avatarUrl and
     * bots show this.
     */
    private Integer avatarDrawable;

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getPlatformUserId() {
        return platformUserId;
    }

    public void setPlatformUserId(String platformUserId) {
        this.platformUserId = platformUserId;
    }

    public String getPlatformName() {
        return platformName;
    }

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getSeatPos() {
        return seatPos;
    }

    public void setSeatPos(int seatPos) {
        this.seatPos = seatPos;
    }

    public Integer getAvatarDrawable() {
        return avatarDrawable;
    }

    public void setAvatarDrawable(Integer avatarDrawable) {
        this.avatarDrawable = avatarDrawable;
    }

    /**
     * The same player (or bot), whatever seat it is in: lists of seats are diffed with this to
     * find who joined or left the room.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PlayerSeatPos other = (PlayerSeatPos) o;
        // Seat, names and avatars are left out, so a player changing seat is not seen as leaving
        // and joining. Two seats whose ids are both null count as equal.
        return equal(playerId, other.playerId) && equal(platformUserId, other.platformUserId);
    }

    @Override
    public int hashCode() {
        // The hash uses the same two fields as equals, so seats work as HashSet or HashMap keys.
        // Changing one method without the other breaks lookups.
        int result = playerId != null ? playerId.hashCode() : 0;
        result = 31 * result + (platformUserId != null ? platformUserId.hashCode() : 0);
        return result;
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public String toString() {
        return "PlayerSeatPos{" +
                "playerId='" + playerId + '\'' +
                ", screenName='" + screenName + '\'' +
                ", seatPos=" + seatPos +
                '}';
    }
}
