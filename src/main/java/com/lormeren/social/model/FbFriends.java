/*
 * Parses one friends page into FbFriend objects, all in the constructor; getFbFriendsList returns
 * the list it filled.
 */
package com.lormeren.social.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a Graph API friends answer:
 * {"data":[{"id":"..","name":"..","picture":{"data":{"url":".."}}}, ...]}. Entries without an id
 * are skipped; a missing picture gives a null URL.
 */
public class FbFriends {

    private List<FbFriend> fbFriendsList = new ArrayList<>();

    public FbFriends(JSONObject graphResponse) {
        // A null response, or one without a data array, leaves the list empty rather than
        // throwing.
        JSONArray data = graphResponse != null ? graphResponse.optJSONArray("data") : null;
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.length(); i++) {
            JSONObject friend = data.optJSONObject(i);
            if (friend == null || friend.optString("id", "").isEmpty()) {
                continue;
            }
            String pictureUrl = null;
            JSONObject picture = friend.optJSONObject("picture");
            // The url is read only when picture.data is an object; the null fallback keeps a
            // missing url null rather than an empty string.
            if (picture != null && picture.optJSONObject("data") != null) {
                pictureUrl = picture.optJSONObject("data").optString("url", null);
            }
            fbFriendsList.add(new FbFriend(friend.optString("id"), friend.optString("name", null), pictureUrl));
        }
    }

    public List<FbFriend> getFbFriendsList() {
        return fbFriendsList;
    }
}
