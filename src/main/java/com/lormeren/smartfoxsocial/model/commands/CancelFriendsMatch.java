package com.lormeren.smartfoxsocial.model.commands;

/**
 * Server to client: the friend match was cancelled; it carries no data.
 */
public class CancelFriendsMatch extends ExtensionCommand {

}
