/*
 * Finds a friend by channel id through a linear scan of the given list.
 */
package com.lormeren.onlineservice;

import java.util.List;

class OnlineServiceFriendFinder {

    /* package */
    static OnlineServiceFriendPriv findFriend(int channelId, List<OnlineServiceFriendPriv> listOfFriends) {
        for (OnlineServiceFriendPriv friend : listOfFriends) {
            // The first match wins, and no match or an empty list yields null.
            if (friend.getChannelId() == channelId)
                return friend;
        }
        return null;
    }

}
