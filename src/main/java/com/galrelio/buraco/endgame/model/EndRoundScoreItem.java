/*
 * Holds one scoring row, a label plus player and rival points, as keys of a JSON object, using the
 * same point key names as EndRoundObject; a missing or mistyped key reads as an empty label or 0
 * points.
 */
package com.galrelio.buraco.endgame.model;

import org.json.JSONException;
import org.json.JSONObject;

public class EndRoundScoreItem extends JSONObject {

	public EndRoundScoreItem() {
	}

	public EndRoundScoreItem(String data) throws JSONException {
		super(data);
	}
	
	/**
	 * The setters store all three keys, so the item's toString text parses back to the same
	 * values.
	 */
	public EndRoundScoreItem(String pointsLabel, int playerPoints, int rivalPoinst) {
		setPointsLabel(pointsLabel);
		setPlayerPoints(playerPoints);
		setRivalPoints(rivalPoinst);
	}
	
	public String getPointsLabel() {
		try {
			return getString("points_label");
		} catch (JSONException e) {
		}
		return "";
	}
	
	public void setPointsLabel(String pointsLabel) {
		try {
			put("points_label", pointsLabel);
		} catch (JSONException e) {
			// do nothing
		}
	}
	
	public int getPlayerPoints() {
		try {
			return getInt("player_points");
		} catch (JSONException e) {
		}
		return 0;
	}
	
	public void setPlayerPoints(int playerPoints) {
		try {
			put("player_points", playerPoints);
		} catch (JSONException e) {
			// do nothing
		}
	}
	
	public int getRivalPoints() {
		try {
			return getInt("rival_points");
		} catch (JSONException e) {
		}
		return 0;
	}
	
	public void setRivalPoints(int rivalPoints) {
		try {
			put("rival_points", rivalPoints);
		} catch (JSONException e) {
			// do nothing
		}
	}
	
}
