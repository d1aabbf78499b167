package com.lormeren.smartfoxsocial.model.commands;

/**
 * Client to server: fills the free seats of the friend match room with bots; it carries no data.
 */
public class CompleteWithBots extends ExtensionCommand {

}
