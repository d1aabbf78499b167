package com.lormeren.smartconsole;

import com.lormeren.smartconsole.commands.SCCommand;

/**
 * The SmartConsoleListener interface define methods that can be used to receive events from the SmartConsole framework.
 */
public interface SmartConsoleListener
{
    /**
     * Called on a background reading thread for each decoded command.
     */
    public void onSmartConsoleCommandReceived(SmartConsole console, SCCommand command);
}
