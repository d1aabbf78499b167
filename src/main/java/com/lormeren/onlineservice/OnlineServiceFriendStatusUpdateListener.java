package com.lormeren.onlineservice;

import com.lormeren.onlineservice.model.OnlineServiceFriend;
import com.lormeren.onlineservice.model.OnlineServiceFriendStatus;

/**
 * Interface used to get the client informed about the changes in friend's status.
 */
public interface OnlineServiceFriendStatusUpdateListener {
    /**
     * Notify when friend's status has changed (from either online to oflline or offline to online).
     *
     * @param updatedFriend Friend which has updated his status
     * @param oldStatus     Friend's previous status
     */
    void onOnlineServiceFriendStatusUpdate(OnlineServiceFriend updatedFriend, OnlineServiceFriendStatus oldStatus);
    
    /**
     * Notify when friend becomes online.
     * @param updatedFriend Friend which has updated his status
     */
    void onOnlineServiceFriendOnlineStatusUpdate(OnlineServiceFriend updatedFriend);
    
    /**
     * Notify when friend becomes offline.
     * @param updatedFriend Friend which has updated his status
     */
    void onOnlineServiceFriendOfflineStatusUpdate(OnlineServiceFriend updatedFriend);
}
