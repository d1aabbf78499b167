/*
 * Event with no fields; its posting alone is the message.
 */
package com.lormeren.social.v2.mvp.event.ticket_lobby;

import com.lormeren.mvp.bus.BaseEvent;

public class CompleteRoomWithBotsEvent extends BaseEvent {

	public CompleteRoomWithBotsEvent() {
		super();
	}
}
