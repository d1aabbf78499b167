/*
 * Carries a RoomDetails fixed at construction; subscribers read it through the getter.
 */
package com.lormeren.social.v2.mvp.event.ticket_lobby;

import com.lormeren.mvp.bus.BaseEvent;
import com.lormeren.social.v2.mvp.model.pojo.RoomDetails;

public class RoomStatusUpdateEvent extends BaseEvent {

	private RoomDetails roomDetails;

	public RoomStatusUpdateEvent(RoomDetails roomDetails) {
		this.roomDetails = roomDetails;
	}

	public RoomDetails getRoomDetails() {
		return roomDetails;
	}
}
