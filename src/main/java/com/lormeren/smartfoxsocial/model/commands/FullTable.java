package com.lormeren.smartfoxsocial.model.commands;

/**
 * Server to client: the friend match room has no free seat; it carries no data.
 */
public class FullTable extends ExtensionCommand {

}
