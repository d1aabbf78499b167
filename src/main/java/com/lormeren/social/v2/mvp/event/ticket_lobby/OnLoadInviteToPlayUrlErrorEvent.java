/*
 * Error event whose ErrorData is handed straight to BaseErrorEvent.
 */
package com.lormeren.social.v2.mvp.event.ticket_lobby;

import com.lormeren.mvp.event.BaseErrorEvent;
import com.lormeren.mvp.event.pojo.ErrorData;

public class OnLoadInviteToPlayUrlErrorEvent extends BaseErrorEvent {

	public OnLoadInviteToPlayUrlErrorEvent(ErrorData errorData) {
		super(errorData);
	}
}
