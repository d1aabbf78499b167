package com.lormeren.onlineservice;

import com.lormeren.onlineservice.model.OnlineServiceFriendStatus;
import com.lormeren.onlineservice.model.Protocol;

class OnlineServiceFriendStatusPriv {
    /**
     * This class should be private but due to the need of call from
     * another class the visibility has been set through the usage of "protected"
     */
    protected static OnlineServiceFriendStatus valueOf(Protocol.Status status) {
        // INVISIBLE and any unlisted status both show as OFFLINE, hiding invisible users from
        // friends.
        switch (status) {
            case AVAILABLE:
                return OnlineServiceFriendStatus.ONLINE;
            case BUSY:
                return OnlineServiceFriendStatus.BUSY;
            case INVISIBLE:
                return OnlineServiceFriendStatus.OFFLINE;
            default:
                return OnlineServiceFriendStatus.OFFLINE;
        }
    }
}
