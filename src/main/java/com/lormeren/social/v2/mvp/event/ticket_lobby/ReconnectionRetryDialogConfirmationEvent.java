/*
 * Empty event with no fields; subscribers react to its type alone.
 */
package com.lormeren.social.v2.mvp.event.ticket_lobby;

import com.lormeren.mvp.bus.BaseEvent;

public class ReconnectionRetryDialogConfirmationEvent extends BaseEvent {

	public ReconnectionRetryDialogConfirmationEvent() {
		super();
	}
}
