/*
 * Carries nothing beyond BaseEvent; receivers match on its type.
 */
package com.lormeren.social.v2.mvp.event.ticket_lobby;

import com.lormeren.mvp.bus.BaseEvent;

public class FullTableEvent extends BaseEvent{

	public FullTableEvent() {
		super();
	}
}
