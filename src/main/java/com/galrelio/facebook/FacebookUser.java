package com.galrelio.facebook;

import org.json.JSONObject;

/**
 * A Facebook user as the Graph API describes it (/me or a friend entry); the JSON is kept as it
 * came.
 */
public class FacebookUser {

    protected JSONObject user;

    public FacebookUser(JSONObject userObject) {
        this.user = userObject != null ? userObject : new JSONObject();
    }

    /**
     * Null when the answer has no id.
     */
    public String getId() {
        return user.optString("id", null);
    }

    /**
     * Null when the user did not share an e-mail.
     */
    public String getEmail() {
        return user.optString("email", null);
    }

    @Override
    public String toString() {
        return user.toString();
    }
}
