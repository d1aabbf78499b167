package com.lormeren.social.model;

/**
 * A friend as the Facebook Graph API lists it.
 */
public class FbFriend {

    private String id;
    private String name;
    private String pictureUrl;
    /**
     * Nothing here assigns it, so it reads false.
     */
    private boolean recentlyInvited;

    /**
     * Package-private: only FbFriends builds these from a Graph answer.
     */
    FbFriend(String id, String name, String pictureUrl) {
        this.id = id;
        this.name = name;
        this.pictureUrl = pictureUrl;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    /**
     * The Graph API never tells this; the friends repo works it out from its own records.
     */
    public boolean isRecentlyInvited() {
        return recentlyInvited;
    }
}
