/*
 * Holds one player's identity for a game: id, username, avatar, a bot flag, and a separate bot
 * name. Fields start as empty strings and false, so a profile from the no-argument constructor
 * returns empty text rather than null until a setter changes it. Setters other than setBotName
 * return this, so calls can be chained.
 */
package com.galrelio.buraco;

public class GamePlayerProfile {

	private String id = "";
	private String username = "";
	private String avatar = "";
	private boolean bot = false;
	private String botName = "";
	
	public GamePlayerProfile() {
	}
	
	/**
	 * Leaves botName empty; only setBotName fills it.
	 */
	public GamePlayerProfile( String id, String username, String avatar, boolean bot ) {
		this.id = id;
		this.username = username;
		this.avatar = avatar;
		this.bot = bot;
	}

	public String getBotName() {
		return botName;
	}

	/**
	 * Returns void, unlike the other setters, so it cannot sit in a setter chain.
	 */
	public void setBotName(String botName) {
		this.botName = botName;
	}
	
	public String getId() {
		return id;
	}

	public GamePlayerProfile setId(String id) {
		this.id = id;
		return this;
	}

	public String getUsername() {
		return username;
	}

	public GamePlayerProfile setUsername(String username) {
		this.username = username;
		return this;
	}

	public String getAvatar() {
		return avatar;
	}

	public GamePlayerProfile setAvatar(String avatar) {
		this.avatar = avatar;
		return this;
	}

	public boolean isBot() {
		return bot;
	}

	public GamePlayerProfile setBot(boolean bot) {
		this.bot = bot;
		return this;
	}

	@Override
	public String toString() {
		return "GamePlayerProfile [id=" + id + ", username=" + username + ", avatar=" + avatar + ", bot=" + bot + ", botName=" + botName + "]";
	}
}
