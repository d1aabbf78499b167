/*
 * Data-free event; only its class tells subscribers what happened.
 */
package com.lormeren.social.v2.mvp.event.ticket_lobby;

import com.lormeren.mvp.bus.BaseEvent;

public class CancelFriendsMatchEvent extends BaseEvent{

	public CancelFriendsMatchEvent() {
		super();
	}
}
