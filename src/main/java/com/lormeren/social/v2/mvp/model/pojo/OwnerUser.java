/*
 * Holds the room owner's user id, device id, auth token and web auth token, all fixed at
 * construction. A ticket is attached afterwards through setTicket. Passing an OwnerUser into
 * RoomDetails.merge clears any guest.
 */
package com.lormeren.social.v2.mvp.model.pojo;

import java.io.Serializable;

public class OwnerUser implements Serializable {

    private String userId;
    private String deviceId;
    private String authToken;
    private String webAuthToken;
    /**
     * Null until setTicket is called, since the constructor does not take it.
     */
    private String ticket;

    public OwnerUser(String userId, String deviceId, String authToken, String webAuthToken) {
        this.userId = userId;
        this.deviceId = deviceId;
        this.authToken = authToken;
        this.webAuthToken = webAuthToken;
    }

    public String getUserId() {
        return userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getWebAuthToken() {
        return webAuthToken;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getTicket() {
        return ticket;
    }
}
