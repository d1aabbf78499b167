/*
 * Empty event; the class alone is what subscribers match.
 */
package com.lormeren.social.v2.mvp.event.ticket_lobby;

import com.lormeren.mvp.bus.BaseEvent;

public class OnReconnectedEvent extends BaseEvent{

	public OnReconnectedEvent() {
		super();
	}
}
