/*
 * Keeps Facebook friend state in static fields that every instance shares: the game friends list,
 * the invitable friends list, a merged list for display, the session user, and maps from friend
 * ids to invitation and challenge times. Game friends reach callers first from memory or from a
 * serialized file in the app's private storage, then from the remote service, whose result
 * replaces the list and rewrites the file. The no-argument getGameFriendsList() builds the merged
 * list, marks invitable friends, applies the invitation window and sorts by status.
 * saveAsInvitedFriend walks that merged list, so getGameFriendsList() must run first.
 */
package com.lormeren.social.repo;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.lormeren.social.facade.FacebookFacade;
import com.lormeren.social.model.FbFriend;
import com.lormeren.social.model.FbFriends;
import com.lormeren.social.model.Friend;
import com.lormeren.social.model.User;
import com.lormeren.social.model.UserStatus;
import com.lormeren.social.service.FacebookFriendsService;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FacebookFriendsRepo {
    public static final String TAG = "FacebookFriendsRepo";
    public static final String LOCAL_FACEBOOK_GAME_FRIENDS = "LOCAL_FACEBOOK_GAME_FRIENDS";
    /**
     * Window in milliseconds during which an invited friend counts as recently invited: 180000 ms
     * is three minutes.
     */
    public static final int TIME_FROM_INVITATION = 180000;

    private static User sessionUser;
    /**
     * Static, so all instances see the same data; list is the merged result, reused and refilled
     * on each getGameFriendsList() call, so a reference returned earlier changes with it.
     */
    private static List<Friend> gameFriendsList, invitableFriendsList, list;
    private static Map<String, Long> mapChallengedFriendTime, mapInvitedFriendTime;

    static {
        mapInvitedFriendTime = new HashMap<String, Long>();
        mapChallengedFriendTime = new HashMap<String, Long>();

        gameFriendsList = new ArrayList<Friend>();
        invitableFriendsList = new ArrayList<Friend>();

        sessionUser = new User();
    }

    /**
     * Keeps the invited Friend ids and their respective time of invitation, and refreshes the
     * recently invited flag of the current friends list
     */
    public void saveAsInvitedFriend(Friend friend) {
        Log.d(TAG, "saveAsInvitedFriend() - Friend: " + friend.toString());

        // A repeated invitation overwrites the earlier time, so the three-minute window restarts.
        mapInvitedFriendTime.put(friend.getId(), System.currentTimeMillis());

        Map<String, Long> mapInvitedFriends = getInvitedFriendsMap();
        // Recomputes the flag for every friend in the merged list, not only the invited one;
        // friends without a map entry are cleared.
        for (int i = 0; i < list.size(); i++) {
            Friend listFriend = list.get(i);

            if (mapInvitedFriends.containsKey(listFriend.getId())) {
                handleInvitedBasedOnCurrentTime(listFriend, mapInvitedFriends.get(listFriend.getId()));
            } else {
                listFriend.setRecentlyInvited(false);
            }
        }
    }

    /**
     * With an invitation at time t, a check at t+100000 gives 100000 < 180000, so the flag is set;
     * at t+200000 the flag is cleared and the entry removed, so expired entries leave the map only
     * when a check reaches them.
     */
    private void handleInvitedBasedOnCurrentTime(Friend listFriend, Long timeInvitation) {
        if ((System.currentTimeMillis() - timeInvitation) < TIME_FROM_INVITATION) {
            listFriend.setRecentlyInvited(true);
        } else {
            listFriend.setRecentlyInvited(false);
            removeInvitedFriend(listFriend.getId());
        }
    }

    /**
     * @return map of invited Friend ids to their time of invitation
     */
    public Map<String, Long> getInvitedFriendsMap() {
        // Returns the live map, so a caller's changes alter the repository's state.
        return mapInvitedFriendTime;
    }

    /**
     * Removes invited Friend from map of invited Friend's
     */
    public void removeInvitedFriend(final String id) {
        if (id != null) mapInvitedFriendTime.remove(id);
    }

    /**
     * Keeps the challenged Friend ids and their respective time of challenge
     */
    public void saveAsChallengedFriend(final String id) {
        // Challenges have no expiry here; entries stay until removeChallengedFriend or
        // clearRepoReferences, and a repeat replaces the time.
        mapChallengedFriendTime.put(id, System.currentTimeMillis());
    }

    /**
     * @return map of challenged Friend ids to their time of challenge
     */
    public Map<String, Long> getChallengedFriendsMap() {
        return mapChallengedFriendTime;
    }

    /**
     * Removes a challenged Friend from maps of challenged Friend's
     */
    public void removeChallengedFriend(final String id) {
        if (id != null) mapChallengedFriendTime.remove(id);
    }

    public void saveGameFriendsList(final List<Friend> gameFriendsList) {
        // Keeps the caller's list itself, so later clears in this class also empty that list.
        FacebookFriendsRepo.gameFriendsList = gameFriendsList;
    }

    /**
     * @return friends from Facebook that are users of the current game
     * This does a composition of lists of game friends and invitable friends
     */
    public List<Friend> getGameFriendsList() {
        if (list == null) {
            list = new ArrayList<Friend>();
        } else {
            list.clear();
        }
        if (gameFriendsList != null) {
            list.addAll(gameFriendsList);
        }

        // For each invitable friend, looks for the same id in the merged list and stops at the
        // first match. Invitable friends who are not game friends are not added, and only matched
        // friends get the invitation-window check.
        if (invitableFriendsList != null)
            for (int i = 0; i < invitableFriendsList.size(); i++) {
                for (int j = 0; j < list.size(); j++) {
                    Friend listFriend = list.get(j), invitableFriend = invitableFriendsList.get(i);
                    if (listFriend.getId().equals(invitableFriend.getId())) {
                        listFriend.setStatus(UserStatus.INVITABLE);

                        if (mapInvitedFriendTime.containsKey(listFriend.getId())) {
                            handleInvitedBasedOnCurrentTime(listFriend,
                                    mapInvitedFriendTime.get(listFriend.getId()));
                        }
                        break;
                    }
                }
            }
        // Leaves the merged list ordered by status before it is returned.
        sort(list);

        return list;
    }

    public void saveInvitableFriendsList(final List<Friend> invitableFriendsList) {
        FacebookFriendsRepo.invitableFriendsList = invitableFriendsList;
    }

    public void clearRepoReferences() {
        // Clears in place, so lists handed in through the save methods are emptied too; the merged
        // list is left as is.
        mapInvitedFriendTime.clear();
        mapChallengedFriendTime.clear();
        gameFriendsList.clear();
        invitableFriendsList.clear();

        // A new User replaces the old one, so references from earlier getSessionUser calls keep
        // the old data.
        sessionUser = new User();
    }

    /**
     * For each request, onCachedDataLoad may fire once before onSuccess or onError, when memory or
     * the local file has data.
     */
    public interface FriendsData {
        void onSuccess(List<Friend> friendsList);

        void onError(int statusCode, String message);

        void onCachedDataLoad(List<Friend> friendsList);
    }

    /**
     * Orders AVAILABLE, then BUSY, OFFLINE, INVITABLE: for lhs BUSY and rhs OFFLINE it returns -1,
     * and the reverse pair reaches the final return 1. Collections.sort is stable, so friends with
     * equal status keep their order.
     */
    public static void sort(List<Friend> gameFriendsList) {
        Collections.sort(gameFriendsList, new Comparator<Friend>() {
            @Override
            public int compare(Friend lhs, Friend rhs) {
                if (lhs.getStatus().equals(rhs.getStatus())) return 0;
                if (UserStatus.AVAILABLE.equals(lhs.getStatus())) return -1;
                if (UserStatus.BUSY.equals(lhs.getStatus())
                        && !UserStatus.AVAILABLE.equals(rhs.getStatus())) return -1;
                if (UserStatus.OFFLINE.equals(lhs.getStatus())
                        && UserStatus.INVITABLE.equals(rhs.getStatus()))
                    return -1;
                return 1;
            }
        });
    }

    public List<Friend> getInvitableFriendsList() {
        return invitableFriendsList;
    }

    /**
     * Delivers the cached list of Facebook game friends (in memory or stored locally) first, then
     * requests the list from the API, delivers it and stores it locally
     */
    public void getGameFriendsList(final Context context, final FriendsData friendsData) {
        // Memory wins over the file; if neither has data, no cached callback fires.
        if (gameFriendsList != null && !gameFriendsList.isEmpty()) {
            friendsData.onCachedDataLoad(gameFriendsList);
        } else {
            List<Friend> localList = getLocalFriendsList(context, LOCAL_FACEBOOK_GAME_FRIENDS);

            if (localList != null) {
                gameFriendsList = localList;
                friendsData.onCachedDataLoad(gameFriendsList);
            }
        }

        // The remote request runs in every case, even after cached data was delivered.
        new FacebookFacade().doGetGameFriendsList(new FacebookFriendsService.Callback<FbFriends>() {
            @Override
            public void onSuccess(final FbFriends userResponse) {
                // A null response becomes an empty list, which still replaces the cache and
                // overwrites the file.
                gameFriendsList = convertToGameFriendsList(userResponse);
                friendsData.onSuccess(gameFriendsList);

                saveLocalFriendsList(context, LOCAL_FACEBOOK_GAME_FRIENDS, gameFriendsList);
            }

            @Override
            public void onError(final String message, final int code) {
                // The service reports (message, code) and the listener takes (code, message); the
                // cached list stays as it was.
                friendsData.onError(code, message);
            }

            // A cancelled request sends nothing to friendsData.
            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Given a FbFriends Pojo object, returns the list of friends
     */
    public List<Friend> convertToGameFriendsList(FbFriends fbFriends) {
        List<Friend> list = null;
        if (fbFriends != null) {
            // Each element is cast to FbFriend; a different element type throws
            // ClassCastException.
            int size = fbFriends.getFbFriendsList().size();
            list = new ArrayList<Friend>(size);
            for (int i = 0; i < size; i++)
                list.add(convertToFriend((FbFriend) fbFriends.getFbFriendsList().get(i)));
        } else {
            list = new ArrayList<Friend>();
        }
        return list;
    }

    /**
     * Given a FbFriend Pojo object, returns Friend object
     */
    private Friend convertToFriend(FbFriend from) {
        Friend to = new Friend();

        to.setId(from.getId());
        to.setName(from.getName());
        to.setPictureUrl(from.getPictureUrl());
        // Status is not copied here; getGameFriendsList later sets INVITABLE on friends matched by
        // id.
        to.setRecentlyInvited(from.isRecentlyInvited());

        return to;
    }

    private void saveLocalFriendsList(final Context context, final String fileName,
                                      final List<Friend> friendsList) {
        FileOutputStream fos = null;
        ObjectOutputStream out = null;

        try {
            // MODE_PRIVATE replaces any earlier file with the same name.
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            out = new ObjectOutputStream(fos);
            // Java serialization throws an IOException if any element is not Serializable; it is
            // logged and the method returns normally.
            out.writeObject(friendsList);

            fos.getFD().sync();
        } catch (FileNotFoundException e) {
            Crashlytics.logException(e);
        } catch (IOException e) {
            Crashlytics.logException(e);
        } finally {
            if (out != null) {
                try {
                    // Closing the object stream also closes the underlying file stream.
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private List<Friend> getLocalFriendsList(final Context context, final String fileName) {
        FileInputStream fis = null;
        ObjectInputStream in = null;

        List<Friend> friendsList = null;

        try {
            fis = context.getApplicationContext().openFileInput(fileName);
            in = new ObjectInputStream(fis);
            // A missing file returns null quietly; a corrupt file or a changed class is logged and
            // also returns null, which the caller treats as no cache.
            friendsList = (List<Friend>) in.readObject();
        } catch (FileNotFoundException e) {
            // nothing stored yet
        } catch (IOException e) {
            Crashlytics.logException(e);
        } catch (ClassNotFoundException e) {
            Crashlytics.logException(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return friendsList;
    }

    public void loadSessionUser() {
        // Only requests the profile while name or picture is unset; once any values are stored,
        // even empty strings, no further request is made.
        if (sessionUser.getName() == null || sessionUser.getPictureUrl() == null) {
            Bundle params = new Bundle();
            params.putString("fields", "id,name,email,picture.type(large)");
            new GraphRequest(AccessToken.getCurrentAccessToken(), "me", params,
                    HttpMethod.GET, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    if (response != null) {
                        try {
                            JSONObject json = response.getJSONObject();
                            // Defaults are empty strings, so fields absent from the response are
                            // stored as "" rather than null.
                            String pictureUrl = "", name = "", id = "";

                            // The picture URL sits at picture.data.url; any missing level leaves
                            // it empty.
                            if (json.has("picture")) {
                                JSONObject picture = json.getJSONObject("picture");

                                if (picture.has("data")) {
                                    JSONObject data = picture.getJSONObject("data");

                                    if (data.has("url")) {
                                        pictureUrl = data.optString("url");
                                    }
                                }
                            }

                            if (json.has("name")) {
                                name = json.optString("name");
                            }

                            if (json.has("id")) {
                                id = json.optString("id");
                            }

                            sessionUser.setId(id);
                            sessionUser.setName(name);
                            sessionUser.setPictureUrl(pictureUrl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).executeAsync();
        }
    }

    public User getSessionUser() {
        // Returns the shared object itself, which the Graph callback fills in place.
        return sessionUser;
    }
}
