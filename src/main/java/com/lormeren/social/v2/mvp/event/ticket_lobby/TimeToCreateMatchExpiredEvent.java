/*
 * Event with no fields; subscribers act on its class.
 */
package com.lormeren.social.v2.mvp.event.ticket_lobby;

import com.lormeren.mvp.bus.BaseEvent;

public class TimeToCreateMatchExpiredEvent extends BaseEvent {

	public TimeToCreateMatchExpiredEvent() {
		super();
	}
}
