/*
 * Carries no data; subscribers match on its class.
 */
package com.lormeren.social.v2.mvp.event.ticket_lobby;

import com.lormeren.mvp.bus.BaseEvent;

public class ReconnectEvent extends BaseEvent {

	public ReconnectEvent() {
		super();
	}
}
