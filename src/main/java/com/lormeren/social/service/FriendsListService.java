/*
 * Keeps the locally stored game friends list in step with presence updates from an online service,
 * and answers queries over that list. Facebook friend data is converted to Friend objects and
 * saved through FacebookFriendsRepo. Later presence updates find friends by Facebook id in the
 * repo's game friends list and set status and channel id on matching entries; they never add new
 * ones. A separate list of invited ids, saved with INVITABLE status, lets a single-friend OFFLINE
 * update show that friend as INVITABLE instead.
 */
package com.lormeren.social.service;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.lormeren.onlineservice.model.OnlineServiceFriend;
import com.lormeren.onlineservice.model.OnlineServiceFriendStatus;
import com.lormeren.onlineservice.rest.CallbackData;
import com.lormeren.onlineservice.rest.OnlineServicesApi;
import com.lormeren.onlineservice.rest.model.GenericModel;
import com.lormeren.social.exception.LormerenSocialException;
import com.lormeren.social.model.FbFriend;
import com.lormeren.social.model.FbFriends;
import com.lormeren.social.model.Friend;
import com.lormeren.social.model.FriendsCollections;
import com.lormeren.social.model.UserStatus;
import com.lormeren.social.repo.FacebookFriendsRepo;

import java.util.ArrayList;
import java.util.List;

public class FriendsListService {

    /**
     * Receives the whole game friends list after a batch presence update.
     */
    public interface OnUpdateFriendsCallback {
        void onUpdateFriends(FriendsCollections friendsCollections);
    }

    /**
     * Receives the single friend changed by onOnlineServiceFriendUpdate.
     */
    public interface OnUpdateFriendCallback {
        void onUpdateFriend(Friend friend);
    }

    private static final String TAG = "FriendsListService";

    private FacebookFriendsRepo facebookFriendsRepo;

    public FriendsListService() {
        facebookFriendsRepo = new FacebookFriendsRepo();
    }

    /**
     * A null FbFriends saves nothing. Otherwise each entry is converted in order, and the full
     * list is passed to the repo in one call.
     */
    public void saveGameFriendsList(FbFriends fbFriends) {
        if(fbFriends != null) {
            int size = fbFriends.getFbFriendsList().size();
            ArrayList<Friend> friendsList = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                Friend friend = convert(fbFriends.getFbFriendsList().get(i));
                friendsList.add(friend);
            }
            facebookFriendsRepo.saveGameFriendsList(friendsList);
        }
    }

    /**
     * Update specified Friend's status and channelId, and remove it from the invited and
     * challenged friends.
     * This method ensures the update ocurrs only on already known friends - new friends will not be added.
     * @param onlineServiceFriend
     * @param listToUpdate
     * @param status
     * @return updated friend
     */
    private Friend updateFriendsStatus(OnlineServiceFriend onlineServiceFriend,
                                       List<Friend> listToUpdate, UserStatus status) {
        // The invitable list is consulted only for OFFLINE updates. The search skips null entries
        // and stops at the first id match.
        boolean friendIsInvited = false;
        if(UserStatus.OFFLINE.equals(status)) {
            // If friend is being updated to OFFLINE status and is in the invitable friends list,
            // mark the friend as INVITABLE instead.
            List<Friend> invitedFriendsList = facebookFriendsRepo.getInvitableFriendsList();
            int i = 0;
            while (i < invitedFriendsList.size() && !friendIsInvited) {
                Friend invitedFriend = invitedFriendsList.get(i);
                if (invitedFriend != null) {
                    if (invitedFriend.getId().equals(onlineServiceFriend.getFacebookId())) {
                        friendIsInvited = true;
                    }
                }
                i++;
            }
        }

        // Only the first friend with a matching id is changed. Example: an OFFLINE update for id
        // 42, with 42 in the invitable list, sets INVITABLE; a BUSY update for 42 sets BUSY
        // whatever that list holds.
        for (int i = 0; i < listToUpdate.size(); i++) {
            Friend gameFriend = listToUpdate.get(i);
            if (gameFriend.getId().equals(onlineServiceFriend.getFacebookId())) {
                if(friendIsInvited)
                    gameFriend.setStatus(UserStatus.INVITABLE);
                else
                    gameFriend.setStatus(status);
                gameFriend.setChannelId(onlineServiceFriend.getChannelId());
                // Every matched update clears the friend from the invited and challenged records,
                // including when the new status is INVITABLE.
                facebookFriendsRepo.removeInvitedFriend(gameFriend.getId());
                facebookFriendsRepo.removeChallengedFriend(gameFriend.getId());
                return gameFriend;
            }
        }
        // Null means the id is not in the list; onOnlineServiceFriendUpdate logs this case.
        return null;
    }

    /**
     * Update specified Friend's status and channelId.
     * This method ensures the update ocurrs only on already known friends - new friends will not be added.
     * @param onlineServiceFriend
     * @param listToUpdate
     * @return updated friend
     */
    private Friend updateFriendsStatus(OnlineServiceFriend onlineServiceFriend,
                                       List<Friend> listToUpdate) {
        // The status comes from convertStatus, so an unmapped online-service status is stored as
        // null. Unlike the three-argument version, this one leaves the invited and challenged
        // records untouched and ignores the invitable list.
        for (int i = 0; i < listToUpdate.size(); i++) {
            Friend gameFriend = listToUpdate.get(i);
            if (gameFriend.getId().equals(onlineServiceFriend.getFacebookId())) {
                gameFriend.setStatus(convertStatus(onlineServiceFriend.getStatus()));
                gameFriend.setChannelId(onlineServiceFriend.getChannelId());
                return gameFriend;
            }
        }
        return null;
    }

    /**
     * Maps ONLINE to AVAILABLE, OFFLINE to OFFLINE and BUSY to BUSY; null or any other value gives
     * null.
     */
    private UserStatus convertStatus(OnlineServiceFriendStatus status) {

        if (status != null) {

            if (OnlineServiceFriendStatus.ONLINE.equals(status)) {
                return UserStatus.AVAILABLE;
            } else if (OnlineServiceFriendStatus.OFFLINE.equals(status)) {
                return UserStatus.OFFLINE;
            } else if (OnlineServiceFriendStatus.BUSY.equals(status)) {
                return UserStatus.BUSY;
            }
        }

        return null;
    }


    /**
     * Update friends status.
     * @param onlineServiceFriends
     * @param callback
     */
    public void onOnlineServiceFriendsUpdate(List<OnlineServiceFriend> onlineServiceFriends,
                                             OnUpdateFriendsCallback callback) {

        // Each update sets fields on the Friend objects in this list in place. Ids that are not in
        // the list are ignored, and this same list is handed to the callback.
        List<Friend> onlineFriendList = facebookFriendsRepo.getGameFriendsList();

        for (OnlineServiceFriend onlineServiceFriend : onlineServiceFriends) {
            updateFriendsStatus(onlineServiceFriend, onlineFriendList);
        }

        FriendsCollections friendsCollections = new FriendsCollections();
        friendsCollections.setOnlineGameFriendsList(onlineFriendList);
        callback.onUpdateFriends(friendsCollections);
    }

    /**
     * Get friends collections (online game friends list).
     */
    public FriendsCollections getFriendsCollections(){
        List<Friend> onlineGameFriendsList = facebookFriendsRepo.getGameFriendsList();

        FriendsCollections friendsCollections = new FriendsCollections();
        friendsCollections.setOnlineGameFriendsList(onlineGameFriendsList);

        return friendsCollections;
    }

    /**
     * Get number of user's online friends (users playing the same game)
     * @return total of online friends
     */
    public int getTotalOnlineFriends(){
        // Counts friends that are online or busy. Example: three friends, one online, one busy and
        // one offline, give 2. A null list from the repo gives -1, which callers can tell apart
        // from 0 for a list with nobody online.
        List<Friend> onlineGameFriendsList = facebookFriendsRepo.getGameFriendsList();
        List<Friend> onlineFriends = new ArrayList<>();

        if(onlineGameFriendsList != null){
            for(Friend friend : onlineGameFriendsList)
                if(friend.isOnline() || friend.isBusy())
                    onlineFriends.add(friend);
        }else
            return -1;

        return onlineFriends.size();
    }

    /**
     * Update friend status change
     * @param onlineServiceFriend
     * @param status
     * @param callback
     */
    public void onOnlineServiceFriendUpdate(OnlineServiceFriend onlineServiceFriend,
                                            final UserStatus status, OnUpdateFriendCallback callback){

        List<Friend> onlineFriendsList = facebookFriendsRepo.getGameFriendsList();

        // When the id is not in the game friends list, the result is null: the callback is not
        // called and the miss is logged to Crashlytics as an exception.
        Friend updatedFriend = updateFriendsStatus(onlineServiceFriend, onlineFriendsList, status);

        if(updatedFriend != null){
            if(callback != null)
                callback.onUpdateFriend(updatedFriend);
        }else{
            Crashlytics.logException(new LormerenSocialException("Friend not available in GameFriendsList!"));
        }
    }

    /**
     * Same update, without notifying anyone of the changed friend.
     */
    public void onOnlineServiceFriendUpdate(OnlineServiceFriend onlineServiceFriend, UserStatus status){
        onOnlineServiceFriendUpdate(onlineServiceFriend, status, null);
    }

    /**
     * Get friend by its' id.
     * @param id
     */
    public Friend getFriendById(String id){
        // Linear search that returns the first friend whose id exactly equals the given one, or
        // null when none matches.
        Friend friend = null;
        List<Friend> onlineFriendsList = facebookFriendsRepo.getGameFriendsList();
        for(Friend f : onlineFriendsList){
            if(f.getId().equals(id)) {
                friend = f;
                break;
            }
        }
        return friend;
    }

    /**
     * Copies id, name, picture URL and the recently-invited flag only. Status and channel id keep
     * whatever Friend starts with, until a presence update sets them.
     */
    private Friend convert(FbFriend fbFriend) {
        Friend friend = new Friend();
        friend.setId(fbFriend.getId());
        friend.setName(fbFriend.getName());
        friend.setPictureUrl(fbFriend.getPictureUrl());
        friend.setRecentlyInvited(fbFriend.isRecentlyInvited());
        return friend;
    }

    /**
     * Get Facebook friends that do not have push notifications token set
     * @param context
     * @param facebookAccessToken
     * @param appId
     * @param authModel
     * @param callbackData
     */
    public void loadFacebookFriendsWithoutPushToken(Context context, String facebookAccessToken,
                                                    String appId, GenericModel authModel,
                                                    CallbackData<List<String>> callbackData) {
        // Delegates directly to OnlineServicesApi, which takes appId before the access token, the
        // reverse of this method's parameter order.
        OnlineServicesApi.loadFacebookFriendsWithoutPushToken(context, appId, facebookAccessToken,
                authModel, callbackData);
    }

    /**
     * Save Facebook friends who were previously invited, but have not played.
     * @param facebookIdList
     */
    public void saveInvitableFriendsList(List<String> facebookIdList) {
        // Each id becomes a Friend that carries only that id and INVITABLE status; two ids, for
        // example, give two such entries, saved in one repo call. For OFFLINE updates,
        // updateFriendsStatus reads getInvitableFriendsList from the same repo.
        int size = facebookIdList.size();
        ArrayList<Friend> invitableFriendList = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            Friend friend = new Friend();
            friend.setStatus(UserStatus.INVITABLE);
            friend.setId(facebookIdList.get(i));
            invitableFriendList.add(friend);
        }
        facebookFriendsRepo.saveInvitableFriendsList(invitableFriendList);
    }
}
