/*
 * Carries no data; subscribers respond to the type alone.
 */
package com.lormeren.social.v2.mvp.event.ticket_lobby;

import com.lormeren.mvp.bus.BaseEvent;

public class OnOpenChatEvent extends BaseEvent{

	public OnOpenChatEvent() {
		super();
	}
}
