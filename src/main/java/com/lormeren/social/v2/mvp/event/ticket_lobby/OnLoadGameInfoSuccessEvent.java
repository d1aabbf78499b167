/*
 * Carries the GamesInfoResponseData given at construction; there is no setter, so the reference
 * stays fixed once posted.
 */
package com.lormeren.social.v2.mvp.event.ticket_lobby;

import com.lormeren.mvp.bus.BaseEvent;
import com.lormeren.social.temp.GamesInfoResponseData;

public class OnLoadGameInfoSuccessEvent extends BaseEvent {

	private GamesInfoResponseData gamesInfoResponseData;

	public OnLoadGameInfoSuccessEvent(GamesInfoResponseData gamesInfoResponseData) {
		this.gamesInfoResponseData = gamesInfoResponseData;
	}

	public GamesInfoResponseData getGamesInfoResponseData() {
		return gamesInfoResponseData;
	}
}
