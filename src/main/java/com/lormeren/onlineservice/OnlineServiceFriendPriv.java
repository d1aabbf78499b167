/*
 * Package-private friend built from a protocol user record; re-declaring setStatus lets
 * OnlineService, in this package, change a friend's status.
 */
package com.lormeren.onlineservice;

import com.lormeren.onlineservice.model.OnlineServiceFriend;
import com.lormeren.onlineservice.model.OnlineServiceFriendStatus;
import com.lormeren.onlineservice.model.Protocol;

class OnlineServiceFriendPriv extends OnlineServiceFriend {

    protected OnlineServiceFriendPriv(Protocol.UserInfo user) {
        super(user);
    }

    @SuppressWarnings("unused")
    @Override
    protected void setStatus(OnlineServiceFriendStatus status) {
        super.setStatus(status);
    }
}
