/*
 * Carries the RoomDetails given at construction, with no setter to replace it afterward.
 */
package com.lormeren.social.v2.mvp.event.ticket_lobby;

import com.lormeren.mvp.bus.BaseEvent;
import com.lormeren.social.v2.mvp.model.pojo.RoomDetails;

public class OnRoomCompletedWithBotsEvent extends BaseEvent {

	private RoomDetails roomDetails;

	public OnRoomCompletedWithBotsEvent(RoomDetails roomDetails) {
		this.roomDetails = roomDetails;
	}

	public RoomDetails getRoomDetails() {
		return roomDetails;
	}
}
