/*
 * Empty event; posting it is the whole message.
 */
package com.lormeren.social.v2.mvp.event.ticket_lobby;

import com.lormeren.mvp.bus.BaseEvent;

public class ViewFullTableDialogClosedEvent extends BaseEvent {

	public ViewFullTableDialogClosedEvent() {
		super();
	}
}
