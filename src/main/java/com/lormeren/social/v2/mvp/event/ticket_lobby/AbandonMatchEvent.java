/*
 * Empty event; its type alone is the signal, and it carries no data.
 */
package com.lormeren.social.v2.mvp.event.ticket_lobby;

import com.lormeren.mvp.bus.BaseEvent;

public class AbandonMatchEvent extends BaseEvent {

    public AbandonMatchEvent() {
        super();
    }
}
