/*
 * Empty event; only its type carries meaning.
 */
package com.lormeren.social.v2.mvp.event.ticket_lobby;

import com.lormeren.mvp.bus.BaseEvent;

public class OnTicketRoomNonExistEvent extends BaseEvent{

	public OnTicketRoomNonExistEvent() {
		super();
	}
}
