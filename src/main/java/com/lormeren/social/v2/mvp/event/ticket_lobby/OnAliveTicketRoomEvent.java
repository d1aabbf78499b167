/*
 * Carries an SFSTicketRoomState given at construction, which subscribers read and which the setter
 * can replace after posting.
 */
package com.lormeren.social.v2.mvp.event.ticket_lobby;

import com.lormeren.mvp.bus.BaseEvent;
import com.lormeren.smartfoxsocial.model.SFSTicketRoomState;

public class OnAliveTicketRoomEvent extends BaseEvent {

	private SFSTicketRoomState ticketRoomState;

	public OnAliveTicketRoomEvent(SFSTicketRoomState state) {
		this.ticketRoomState = state;
	}

	public SFSTicketRoomState getTicketRoomState() {
		return ticketRoomState;
	}

	public void setTicketRoomState(SFSTicketRoomState ticketRoomState) {
		this.ticketRoomState = ticketRoomState;
	}
}
