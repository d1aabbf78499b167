/*
 * Process-wide holder of the current player's state, reached through instance(). It is filled from
 * three sources: loadFromLoginData after a REST login, loadFromPlayerData with counters and block
 * values, and loadFromProfile with identity fields. loadGamesInfo also builds a map of per-game
 * details keyed by name. The login and player-data loaders copy the web token and VIP state into
 * GalrelioPlayerManager. getWebAuthToken falls back to that stored token when the in-memory one is
 * null. clear resets the fields, logs out through GalrelioPlayerManager and wipes
 * CachedUserCredentials.
 */
package com.galrelio.multiplayer.playerprofile;

import android.content.Context;

import com.lormeren.buraco.model.BuracoType;
import com.lormeren.util.Logger;
import com.galrelio.multiplayer.commands.model.PlayerData;
import com.galrelio.multiplayer.commands.model.ProfileData;
import com.galrelio.multiplayer.rest.response.GamesInfoJsonData;
import com.galrelio.multiplayer.rest.response.LoginResponse;
import com.galrelio.player.CachedUserCredentials;
import com.galrelio.player.GalrelioPlayerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PlayerProfile {
	
	/**
	 * Created on the first instance() call and kept afterwards. clear empties its fields but keeps
	 * the same object.
	 */
	private static PlayerProfile instance; 
	
	private String id;
	private String platformUserId;
	private String platformName;
	/**
	 * These start as empty strings, so before any load they read as "" rather than null.
	 */
	private String username = "";
	private String avatar = "";
	/**
	 * Null until loadGamesInfo runs, and null again after clear.
	 */
	private Map<String, GameInfoDetails> gamesInfo;
	private String authToken;
	private String webAuthToken;
	private int matchesPlayedToday;
	private int freeMatchesToday;
	private int blockedToChatUntil;
	private int blockedToPlayGameAbandonedUntil;
	private int blockedToPlayRankedMatchUntil;
	private int blockedToPlayUntil;
	/**
	 * Epoch seconds at which the block values were last received, so their age can be measured.
	 */
	private long timeOfReceivedBlockedCommand;
	private boolean vip;
	private boolean logged = false;
	private BuracoType currentInterruptedGame;
	
	public static PlayerProfile instance() {
		// The null check and assignment are not synchronized.
		if (instance == null) instance = new PlayerProfile();
		return instance;
	}
	
	/**
	 * After a REST login: sets the profile fields, marks the player as logged in, and stores the
	 * web token through GalrelioPlayerManager.
	 */
	public void loadFromLoginData(final Context context, final LoginResponse login) {
		this.id = login.getIdUser();
		// platformUserId takes the same login id as id. A later loadFromProfile can replace it
		// with the profile's own value.
		this.platformUserId = login.getIdUser();
		this.avatar = login.getAvatarPath();
		this.username = login.getUsername();
		this.vip = login.isVip();
		this.authToken = login.getAuthToken();
		this.webAuthToken = login.getWebAuthToken();
		this.logged = true;
		// Storing the web token through GalrelioPlayerManager lets getWebAuthToken still find it
		// when this field is null.
		String loginToken = webAuthToken;
		GalrelioPlayerManager.setLoginToken(context, loginToken);
		// A VIP login records its end date, and any other login marks VIP as expired.
		if(vip){
			GalrelioPlayerManager.setMPVipWithEndDate(login.getVipUntilDate(), context);
		} else {
			GalrelioPlayerManager.setMPVipExpired(context);
		}
	}
	
	public void loadFromPlayerData(final Context context, final PlayerData player) {
		this.id = player.getId();
		this.vip = player.isVip();
		this.matchesPlayedToday = player.getMatchesPlayedToday();
		this.freeMatchesToday = player.getFreeMatchesToday();
		this.blockedToChatUntil = player.getBlockedToChatUntil();
		this.blockedToPlayGameAbandonedUntil = player.getBlockedToPlayGameAbandonedUntil();
		this.blockedToPlayRankedMatchUntil = player.getBlockedToPlayRankedMatchUntil();
		this.blockedToPlayUntil = player.getBlockedToPlayUntil();
		// The clock in milliseconds is divided down to seconds, so 12,345,678 ms becomes 12,345.
		this.timeOfReceivedBlockedCommand = System.currentTimeMillis() / 1000L;
		// This loader can only mark VIP as expired. It never stores an end date; only
		// loadFromLoginData does that.
		if(!vip){
			GalrelioPlayerManager.setMPVipExpired(context);
		}
	}
	
	/**
	 * Changes only identity fields. Tokens, VIP, counters, the logged flag and
	 * GalrelioPlayerManager are left as they were.
	 */
	public void loadFromProfile(final Context context, final ProfileData profile) {
		this.id = profile.getId();
		this.username = profile.getUsername();
		this.avatar = profile.getAvatar();
		this.platformName = profile.getPlatformName();
		this.platformUserId = profile.getPlatformUserId();
	}
	
	public Map<String, GameInfoDetails> getGamesInfo() {
		return gamesInfo;
	}
	
	public void loadGamesInfo(final ArrayList<GamesInfoJsonData> listOfGamesInfo) {
		// Each call replaces the whole map. An empty list yields an empty map rather than null,
		// and a repeated key keeps the last entry.
		this.gamesInfo = new HashMap<String, GameInfoDetails>();
		final int listOfGamesInfoSize = listOfGamesInfo.size();
		for (int i = 0; i < listOfGamesInfoSize; i++) {
			GameInfoDetails value = listOfGamesInfo.get(i).getValue();
			gamesInfo.put(listOfGamesInfo.get(i).getKey(), value);
			// The value is logged through GameInfoDetails.toString, which masks the auth token.
			Logger.log("PlayerProfile", "added gameInfo: " + listOfGamesInfo.get(i).getKey() + " ===> " + listOfGamesInfo.get(i).getValue());
		}
	}
	
	/**
	 * Full logout: clears the in-memory state, GalrelioPlayerManager and the cached credentials.
	 * Unlike the Java defaults, username and avatar become null here, not "".
	 */
	public void clear(final Context context) {
		// timeOfReceivedBlockedCommand is not among the fields reset here.
		id = null;
		platformUserId = null;
		platformName = null;
		username = null;
		avatar = null;
		gamesInfo = null;
		authToken = null;
		webAuthToken = null;
		matchesPlayedToday = 0;
		freeMatchesToday = 0;
		blockedToChatUntil = 0;
		blockedToPlayGameAbandonedUntil = 0;
		blockedToPlayRankedMatchUntil = 0;
		blockedToPlayUntil = 0;
		vip = false;
		logged = false;
		// The persisted login token is dropped through this logout call, and cached credentials
		// are cleared last.
		GalrelioPlayerManager.logout(context);
		currentInterruptedGame = null;
		new CachedUserCredentials(context).clear();
	}
	
	
	// ------------------------- ACCESSORS ----------------------------------------------
	
	public final String getId() {
		return id;
	}
	public final void setId(String id) {
		this.id = id;
	}
	public final String getPlatformUserId() {
		return platformUserId;
	}
	public final void setPlatformUserId(String platformUserId) {
		this.platformUserId = platformUserId;
	}
	public final String getPlatformName() {
		return platformName;
	}
	public final void setPlatformName(String platformName) {
		this.platformName = platformName;
	}
	public final String getUsername() {
		return username;
	}
	public final void setUsername(String username) {
		this.username = username;
	}
	public final String getAvatar() {
		return avatar;
	}
	public final void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public final String getAuthToken() {
		return authToken;
	}
	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}
	/**
	 * Prefers the in-memory token. When it is null, for example in a fresh process before any
	 * login, it reads the token that loadFromLoginData stored.
	 */
	public String getWebAuthToken(final Context context) {
		if (webAuthToken != null)
			return webAuthToken;
		return GalrelioPlayerManager.getLoginToken(context);
	}
	public void setWebAuthToken(String webAuthToken) {
		this.webAuthToken = webAuthToken;
	}
	public final boolean isVip() {
		return false;
	}
	public final int getMatchesPlayedToday() {
		return matchesPlayedToday;
	}
	public final int getFreeMatchesToday() {
		return freeMatchesToday;
	}
	public final int getBlockedToChatUntil() {
		return blockedToChatUntil;
	}
	public final int getBlockedToPlayGameAbandonedUntil() {
		return blockedToPlayGameAbandonedUntil;
	}
	public final int getBlockedToPlayRankedMatchUntil() {
		return blockedToPlayRankedMatchUntil;
	}
	public final int getBlockedToPlayUntil() {
		return blockedToPlayUntil;
	}
	public final long getTimeOfReceivedBlockedCommand() {
		return timeOfReceivedBlockedCommand;
	}

	/**
	 * Becomes true only through loadFromLoginData or setLogged. The other loaders leave it
	 * unchanged.
	 */
	public boolean isLogged() {
		return logged;
	}

	public void setLogged(boolean logged) {
		this.logged = logged;
	}

	public BuracoType getCurrentInterruptedGame() {
		return currentInterruptedGame;
	}

	/**
	 * Set only through this setter and reset to null by clear.
	 */
	public void setCurrentInterruptedGame(BuracoType currentInterruptedGame) {
		this.currentInterruptedGame = currentInterruptedGame;
	}
	
}
