/*
 * Carries the TicketShareType chosen when it is created; it has no setter, so the value is fixed.
 */
package com.lormeren.social.v2.mvp.event.ticket_lobby;

import com.lormeren.mvp.bus.BaseEvent;
import com.lormeren.social.v2.mvp.model.pojo.TicketShareType;

public class ShareTicketEvent extends BaseEvent {

    private TicketShareType ticketShareType;

    public ShareTicketEvent(TicketShareType ticketShareType) {
        this.ticketShareType = ticketShareType;
    }

    public TicketShareType getTicketShareType() {
        return ticketShareType;
    }
}
