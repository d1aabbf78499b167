package com.lormeren.social.challenge;

import com.lormeren.social.repo.FacebookFriendsRepo;

import java.util.Map;

/**
 * Whether a friend may be challenged now: not if it was challenged less than
 * FacebookFriendsRepo.TIME_FROM_INVITATION ms ago. An older challenge record is dropped.
 */
public class FriendChallenge {

    /**
     * A new repo per instance, reading the shared challenge records.
     */
    private FacebookFriendsRepo facebookFriendsRepo = new FacebookFriendsRepo();

    public boolean isAbleToBeChallenged(String friendId) {
        Map<String, Long> challengedFriends = facebookFriendsRepo.getChallengedFriendsMap();
        Long challengeTime = challengedFriends.get(friendId);
        if (challengeTime == null) {
            return true;
        }
        // With challenge time t, a check at t + TIME_FROM_INVITATION - 1 gives false. A check at
        // exactly t + TIME_FROM_INVITATION gives true and drops the record.
        if (System.currentTimeMillis() - challengeTime < FacebookFriendsRepo.TIME_FROM_INVITATION) {
            return false;
        }
        // A check can modify state: a passed wait erases the record.
        facebookFriendsRepo.removeChallengedFriend(friendId);
        return true;
    }
}
