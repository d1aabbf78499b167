package com.lormeren.social.facade;

import com.lormeren.social.model.FbFriends;
import com.lormeren.social.service.FacebookFriendsService;

/**
 * Entry to the Facebook calls the social features make.
 */
public class FacebookFacade {

    /**
     * Loads the friends who play the game (first page of /me/friends) with the current access
     * token.
     */
    public void doGetGameFriendsList(FacebookFriendsService.Callback<FbFriends> callback) {
        // A new service per call, so nothing is kept between calls.
        new FacebookFriendsService().doGetGameFriendsList(callback);
    }
}
