package com.galrelio.multiplayer.commands.model;

import java.io.Serializable;

/**
 * A bot at the table, as matchBots lists it.
 */
public class BotData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String playerId;
}
