/*
 * Payload-free event; its type is the whole message to subscribers.
 */
package com.lormeren.social.v2.mvp.event.ticket_lobby;

import com.lormeren.mvp.bus.BaseEvent;

public class NeedsReconnectionEvent extends BaseEvent{

	public NeedsReconnectionEvent() {
		super();
	}
}
