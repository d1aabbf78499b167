/*
 * Error event posted by TicketRoomInfoDataAccess for a non-2xx status, an empty success body or a
 * failed call.
 */
package com.lormeren.social.v2.mvp.event.ticket_lobby;

import com.lormeren.mvp.event.BaseErrorEvent;
import com.lormeren.mvp.event.pojo.ErrorData;

public class OnLoadTicketRoomInfoErrorEvent extends BaseErrorEvent {

	public OnLoadTicketRoomInfoErrorEvent(ErrorData errorData) {
		super(errorData);
	}
}
