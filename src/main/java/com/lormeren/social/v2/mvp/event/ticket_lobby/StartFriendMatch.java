/*
 * Empty event; subscribers key on the class alone.
 */
package com.lormeren.social.v2.mvp.event.ticket_lobby;

import com.lormeren.mvp.bus.BaseEvent;

public class StartFriendMatch extends BaseEvent {

	public StartFriendMatch() {
		super();
	}


}
