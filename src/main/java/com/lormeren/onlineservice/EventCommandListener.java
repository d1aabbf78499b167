package com.lormeren.onlineservice;

import com.lormeren.onlineservice.model.Protocol;

/**
 * Interface that should be defined when the user wishes to know about new events coming from the server.
 *
 */
interface EventCommandListener {
    /**
     * Method that will notify that there is a command event coming from the server.
     *
     * @param commandDescriptor the model representing that command.
     */
    void onCommandEventArrived(Protocol.CommandDescriptor commandDescriptor);
}
