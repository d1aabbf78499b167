package com.lormeren.onlineservice.rest.model;

import com.google.gson.GsonBuilder;
import com.lormeren.onlineservice.model.PayloadItem;

import java.util.List;

/**
 * Request body of the offline challenge call: which friend to notify (Facebook id), the kind of
 * notification (a NotificationType value, e.g. CHALLENGE_MATCH_TICKET) and its payload (e.g. the
 * ticket); sent as its JSON, with the application name also naming the caller in the User-Agent.
 */
public class InstallBroadcast {

    private String applicationName;
    private String facebookFriendId;
    private String type;
    private List<PayloadItem> payload;

    public InstallBroadcast(String applicationName, String facebookFriendId, String type, List<PayloadItem> payload) {
        this.applicationName = applicationName;
        this.facebookFriendId = facebookFriendId;
        this.type = type;
        this.payload = payload;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public String toJson() {
        // Gson uses the field names as JSON keys, so renaming a field changes the request body;
        // null fields are left out.
        return new GsonBuilder().create().toJson(this);
    }
}
