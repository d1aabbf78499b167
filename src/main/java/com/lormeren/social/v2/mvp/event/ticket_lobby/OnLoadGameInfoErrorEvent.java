/*
 * Error event that passes its ErrorData unchanged to BaseErrorEvent.
 */
package com.lormeren.social.v2.mvp.event.ticket_lobby;

import com.lormeren.mvp.event.BaseErrorEvent;
import com.lormeren.mvp.event.pojo.ErrorData;

public class OnLoadGameInfoErrorEvent extends BaseErrorEvent {

	public OnLoadGameInfoErrorEvent(ErrorData errorData) {
		super(errorData);
	}
}
