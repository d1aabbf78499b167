/*
 * Serializable holder of a list of BotData entries. setBotDatas keeps the caller's list reference,
 * and stores null as given.
 */
package com.galrelio.multiplayer.commands.model;

import java.io.Serializable;
import java.util.List;

public class MatchBotsData implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<BotData> botDatas;

	public List<BotData> getBotDatas() {
		return botDatas;
	}

	public void setBotDatas(final List<BotData> botDatas) {
		this.botDatas = botDatas;
	}
}
