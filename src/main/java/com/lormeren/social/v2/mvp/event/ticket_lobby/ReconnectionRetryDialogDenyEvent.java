/*
 * No payload; the event type is the whole signal.
 */
package com.lormeren.social.v2.mvp.event.ticket_lobby;

import com.lormeren.mvp.bus.BaseEvent;

public class ReconnectionRetryDialogDenyEvent extends BaseEvent {

	public ReconnectionRetryDialogDenyEvent() {
		super();
	}
}
