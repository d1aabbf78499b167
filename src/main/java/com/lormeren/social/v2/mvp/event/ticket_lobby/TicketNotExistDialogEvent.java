/*
 * Carries no data; the type alone is the signal.
 */
package com.lormeren.social.v2.mvp.event.ticket_lobby;

import com.lormeren.mvp.bus.BaseEvent;

public class TicketNotExistDialogEvent extends BaseEvent{

	public TicketNotExistDialogEvent() {
		super();
	}
}
