/*
 * No fields; posting it is the whole signal.
 */
package com.lormeren.social.v2.mvp.event.ticket_lobby;

import com.lormeren.mvp.bus.BaseEvent;

public class OnReconnectionFailedEvent extends BaseEvent{

	public OnReconnectionFailedEvent() {
		super();
	}
}
