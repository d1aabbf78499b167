/*
 * Holds the match ticket string passed in, exposed read-only.
 */
package com.lormeren.social.v2.mvp.event.ticket_lobby;

import com.lormeren.mvp.bus.BaseEvent;

public class OnTicketRoomCreatedEvent extends BaseEvent {

	private String matchTicket;

	public OnTicketRoomCreatedEvent(String matchTicket) {
		this.matchTicket = matchTicket;
	}

	public String getMatchTicket() {
		return matchTicket;
	}


}
