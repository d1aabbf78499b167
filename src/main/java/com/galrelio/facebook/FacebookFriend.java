package com.galrelio.facebook;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A FacebookUser built from one friend entry of a Graph API response.
 */
public class FacebookFriend extends FacebookUser {

    // Public static methods
    /**
     * Creates a list of FacebookFriend objects from a JSONArray
     * @param jsonArray JSONArray that represents the list of facebook friends
     * @return The list of FacebookFriend objects
     */
    public static List<FacebookFriend> fromJSONArray(JSONArray jsonArray) {
        List<FacebookFriend> friends = new ArrayList<FacebookFriend>();

        // Entries that are not JSON objects are logged and skipped, so the list can be shorter
        // than the array.
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject friend = jsonArray.getJSONObject(i);
                friends.add(new FacebookFriend(friend));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return friends;
    }

    // Constructor
    public FacebookFriend(JSONObject userObject) {
        super(userObject);
    }

    public boolean isInstalled() {
        try {
            // A missing or non-boolean "installed" field is treated as not installed.
            return user.getBoolean("installed");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }
}
