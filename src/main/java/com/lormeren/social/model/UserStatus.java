package com.lormeren.social.model;

/**
 * Presence of a user: online and free, online in a match, offline, or a Facebook friend who was
 * invited but does not play yet.
 */
public enum UserStatus {
    AVAILABLE,
    BUSY,
    OFFLINE,
    /**
     * Invited friends get their own section, apart from offline friends.
     */
    INVITABLE
}
