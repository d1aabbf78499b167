/*
 * Empty event; subscribers key on the class, not on any data.
 */
package com.lormeren.social.v2.mvp.event.ticket_lobby;

import com.lormeren.mvp.bus.BaseEvent;

public class LoadTicketInfoEvent extends BaseEvent {

	public LoadTicketInfoEvent() {
		super();
	}
}
