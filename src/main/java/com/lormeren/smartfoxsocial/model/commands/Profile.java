package com.lormeren.smartfoxsocial.model.commands;

/**
 * Server to client after login: the player's public profile.
 */
public class Profile extends ExtensionCommand {

    /**
     * There are no accessors, so these values are reachable only through the JSON of toString.
     */
    private String id;
    private String screenName;
    private String avatarUrl;
    private String platformName;
    private String platformUserId;
}
