package com.lormeren.onlineservice;

import com.lormeren.onlineservice.model.Protocol;

/**
 * Interface that should be defined when the user wishes to know about response commands coming from the server.
 *
 */
interface InboundCommandListener {
    /**
     * Interface implemented when we want to know that a response command has arrived.
     *
     * @param commandDescriptor the model representing that command.
     */
    void onCommandReceived(Protocol.CommandDescriptor commandDescriptor);
}
