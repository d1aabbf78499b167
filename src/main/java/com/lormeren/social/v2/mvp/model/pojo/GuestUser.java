/*
 * Holds a guest's user id, ticket id and web auth token. All three are fixed by the constructor
 * and have no setters. RoomDetails.merge keeps a guest and an owner exclusive.
 */
package com.lormeren.social.v2.mvp.model.pojo;

import java.io.Serializable;

public class GuestUser implements Serializable {

    private String userId;
    private String ticketId;
    private String webAuthToken;

    public GuestUser(String userId, String ticketId, String webAuthToken) {
        this.userId = userId;
        this.ticketId = ticketId;
        this.webAuthToken = webAuthToken;
    }

    public String getUserId() {
        return userId;
    }

    public String getTicketId() {
        return ticketId;
    }

    public String getWebAuthToken() {
        return webAuthToken;
    }
}
