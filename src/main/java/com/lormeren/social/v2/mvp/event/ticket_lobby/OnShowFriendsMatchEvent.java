/*
 * Payload-free event; receivers act on its type.
 */
package com.lormeren.social.v2.mvp.event.ticket_lobby;

import com.lormeren.mvp.bus.BaseEvent;

public class OnShowFriendsMatchEvent extends BaseEvent {

	public OnShowFriendsMatchEvent() {
		super();
	}
}
