/*
 * Bus event carrying an optional ticket id; the no-argument constructor leaves it null, so
 * getTicketId may return null.
 */
package com.lormeren.social.v2.mvp.api;

import com.lormeren.mvp.bus.BaseEvent;

public class ClientLoginNeededEvent extends BaseEvent {

    private String ticketId;

    public ClientLoginNeededEvent() {
    }

    public ClientLoginNeededEvent(String ticketId) {
        this.ticketId = ticketId;
    }

    public String getTicketId() {
        return ticketId;
    }

}
