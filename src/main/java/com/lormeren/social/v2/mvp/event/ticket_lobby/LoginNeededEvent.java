/*
 * No payload; receivers respond to the event type alone.
 */
package com.lormeren.social.v2.mvp.event.ticket_lobby;

import com.lormeren.mvp.bus.BaseEvent;

public class LoginNeededEvent extends BaseEvent {

	public LoginNeededEvent() {
		super();
	}
}
