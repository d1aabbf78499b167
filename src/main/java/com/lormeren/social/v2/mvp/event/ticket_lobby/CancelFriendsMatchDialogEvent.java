/*
 * Empty event with no data; subscribers act on the type alone.
 */
package com.lormeren.social.v2.mvp.event.ticket_lobby;

import com.lormeren.mvp.bus.BaseEvent;

public class CancelFriendsMatchDialogEvent extends BaseEvent {

	public CancelFriendsMatchDialogEvent() {
		super();
	}
}
