package com.lormeren.onlineservice;

import com.lormeren.onlineservice.model.OnlineServiceFriend;

import java.util.List;

/**
 * Interface used to get the client informed about the online service connection states.
 */
public interface OnlineServiceConnectionListener {
    /**
     * Notify when connection to the server is established.
     * Returns the friends list as an argument.
     *
     * @param friends Friends list
     */
    void onOnlineServiceAuthenticationResponse(List<OnlineServiceFriend> friends);

    /**
     * Notify when connection to the server fail for some reason.
     *
     * @param reason Failure description
     */
    void onOnlineServiceConnectionFailed(String reason);

    /**
     * Notify when connection to the server was established but client has lost it at some point.
     */
    void onOnlineServiceConnectionLost();
}
