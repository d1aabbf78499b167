/*
 * Mutable, serializable set of values that a match is started with: user and web auth tokens, a
 * player id, a device id and the game details. Every field starts null and is set only through its
 * setter. Nothing checks that the set is complete. ITicketLobbyPresenter's initAsOwner and
 * initAsGuest both take one of these.
 */
package com.lormeren.social.v2.mvp.model.pojo;

import java.io.Serializable;

public class MatchConfig implements Serializable {

    private String userAuthToken;

    private String webAuthToken;

    private String galrelioPlayerId;

    private String deviceId;

    /**
     * Unlike in RoomDetails, this getter creates nothing, so it returns null until setGameDetails
     * is called.
     */
    private GameDetails gameDetails;

    public String getUserAuthToken() {
        return userAuthToken;
    }

    public void setUserAuthToken(String userAuthToken) {
        this.userAuthToken = userAuthToken;
    }

    public String getWebAuthToken() {
        return webAuthToken;
    }

    public void setWebAuthToken(String webAuthToken) {
        this.webAuthToken = webAuthToken;
    }

    public String getGalrelioPlayerId() {
        return galrelioPlayerId;
    }

    public void setGalrelioPlayerId(String galrelioPlayerId) {
        this.galrelioPlayerId = galrelioPlayerId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public GameDetails getGameDetails() {
        return gameDetails;
    }

    public void setGameDetails(GameDetails gameDetails) {
        this.gameDetails = gameDetails;
    }
}
