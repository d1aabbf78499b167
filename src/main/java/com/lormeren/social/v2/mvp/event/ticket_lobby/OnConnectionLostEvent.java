package com.lormeren.social.v2.mvp.event.ticket_lobby;

import com.lormeren.mvp.bus.BaseEvent;

/** 
 * Broadcast when connection is lost. 
 */
public class OnConnectionLostEvent extends BaseEvent {

	/**
	 * Takes no payload; subscribers only learn that the loss happened.
	 */
	public OnConnectionLostEvent() {
		super();
	}
}
