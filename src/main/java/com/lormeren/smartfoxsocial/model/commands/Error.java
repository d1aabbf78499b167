package com.lormeren.smartfoxsocial.model.commands;

/**
 * Server to client: the command of that name failed.
 */
public class Error extends ExtensionCommand {

    private String commandName;

    /**
     * Null if the server names no command.
     */
    public String getCommandName() {
        return commandName;
    }
}
