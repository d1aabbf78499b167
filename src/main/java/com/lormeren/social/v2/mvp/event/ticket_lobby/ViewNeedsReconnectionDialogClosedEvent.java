/*
 * Payload-free event; subscribers respond only to its type.
 */
package com.lormeren.social.v2.mvp.event.ticket_lobby;

import com.lormeren.mvp.bus.BaseEvent;

public class ViewNeedsReconnectionDialogClosedEvent extends BaseEvent{

	public ViewNeedsReconnectionDialogClosedEvent() {
		super();
	}
}
