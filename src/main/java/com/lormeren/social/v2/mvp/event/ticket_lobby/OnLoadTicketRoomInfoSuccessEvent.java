/*
 * Posted by TicketRoomInfoDataAccess only with a non-null FriendRoomConfig body, which has no
 * setter.
 */
package com.lormeren.social.v2.mvp.event.ticket_lobby;

import com.lormeren.mvp.bus.BaseEvent;
import com.lormeren.smartfoxsocial.rest.model.FriendRoomConfig;

public class OnLoadTicketRoomInfoSuccessEvent extends BaseEvent {

	private FriendRoomConfig friendRoomConfig;

	public OnLoadTicketRoomInfoSuccessEvent(FriendRoomConfig friendRoomConfig) {
		this.friendRoomConfig = friendRoomConfig;
	}

	public FriendRoomConfig getFriendRoomConfig() {
		return friendRoomConfig;
	}
}
