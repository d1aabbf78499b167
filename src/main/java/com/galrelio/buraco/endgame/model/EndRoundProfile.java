/*
 * Holds one player's id, avatar and bot flag as keys of a JSON object, filled by the setters or
 * parsed from JSON text; setters ignore JSONException, and getters return an empty string or false
 * when a key is missing or has the wrong type, so isBot never returns null.
 */
package com.galrelio.buraco.endgame.model;

import org.json.JSONException;
import org.json.JSONObject;

public class EndRoundProfile extends JSONObject {

	public EndRoundProfile() {
	}

	public EndRoundProfile(String data) throws JSONException {
		super(data);
	}
	
	public void setPlayerId(String playerId) {
		try {
			put("player_id", playerId);
		} catch (JSONException e) {
			//do nothing
		}
	}
	
	public String getPlayerId() {
		try {
			return getString("player_id");
		} catch (JSONException e) {
		}
		return "";
	}
	
	public void setProfileAvatar(String profileAvatar) {
		try {
			put("avatar", profileAvatar);
		} catch (JSONException e) {
			//do nothing
		}
	}
	
	public String getProfileAvatar() {
		try {
			return getString("avatar");
		} catch (JSONException e) {
		}
		return "";
	}
	
	public void setBot(boolean isBot) {
		try {
			put("bot", isBot);
		} catch (JSONException e) {
			//do nothing
		}
	}
	
	public Boolean isBot() {
		try {
			return getBoolean("bot");
		} catch (JSONException e) {
		}
		return false;
	}
	
}
