/*
 * Receives the command the server sends back in reply, as authentication uses it.
 */
package com.lormeren.onlineservice;

import com.lormeren.onlineservice.model.Protocol;

@SuppressWarnings("unused")
/* package */ interface ResponseCommandListener {
    void onCommandResponse(Protocol.CommandDescriptor responseCommandDescriptor);
}
