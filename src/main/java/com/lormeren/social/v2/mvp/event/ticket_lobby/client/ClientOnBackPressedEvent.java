/*
 * Event type that adds no fields to BaseEvent, so its class alone identifies it.
 */
package com.lormeren.social.v2.mvp.event.ticket_lobby.client;

import com.lormeren.mvp.bus.BaseEvent;

public class ClientOnBackPressedEvent extends BaseEvent {

    public ClientOnBackPressedEvent() {
        super();
    }

}
