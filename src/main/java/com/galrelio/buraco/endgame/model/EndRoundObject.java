/*
 * Keeps the result of a round as keys of a JSON object, so it can travel as text through toString
 * and be rebuilt by the String constructor. Setters swallow JSONException, and getters fall back
 * to defaults when a key is missing or has the wrong type: game mode 1, the BURACO type name, 0
 * points and 2 players. Player profiles and score items are stored as JSON arrays inside the
 * object and parsed lazily into cached lists, which the add methods clear so the next read
 * rebuilds them.
 */
package com.galrelio.buraco.endgame.model;

import com.lormeren.buraco.model.BuracoType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Information about the end of a round.
 *
 */
public class EndRoundObject extends JSONObject {

    /**
     * Filled by getScoreItems from the "score_items" array; an empty list means not yet parsed,
     * and the list itself is what callers receive.
     */
    private List<EndRoundScoreItem> scoreItems = new ArrayList<>();
    private List<EndRoundProfile> playersProfiles = new ArrayList<>();

    public EndRoundObject() {
    }

    public EndRoundObject(String data) throws JSONException {
        // Rebuilds the object from the text of toString; invalid text throws JSONException.
        super(data);
    }

    public void setGameMode(int gameMode) {
        try {
            put("game_mode", gameMode);
        } catch (JSONException e) {
            // do nothing
        }
    }

    public int getGameMode() {
        try {
            return getInt("game_mode");
        } catch (JSONException e) {
        }
        return 1;
    }

    public void setGameType(String gameType) {
        try {
            put("game_type", gameType);
        } catch (JSONException e) {
            // do nothing
        }
    }

    public String getGameType() {
        try {
            return getString("game_type");
        } catch (JSONException e) {
        }
        return BuracoType.BURACO.name();
    }

    public void setPlayerPoints(int playerPoints) {
        try {
            put("player_points", playerPoints);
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

    public void setRivalPoints(int rivalPoints) {
        try {
            put("rival_points", rivalPoints);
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

    /**
     * Recomputed from the two totals on each call: 120 against 95 is VICTORY, 95 against 120 is
     * DEFEAT, and equal totals, including 0 against 0 when both keys are missing, are TIE.
     */
    public MatchResult getMatchResult() {
        return getPlayerPoints() > getRivalPoints()
                ? MatchResult.VICTORY
                : getPlayerPoints() < getRivalPoints() ? MatchResult.DEFEAT : MatchResult.TIE;
    }
    
    public void setNumPlayers(int numPlayers) {
    	try {
    		put("num_players", numPlayers);
    	} catch (JSONException e) {
    		// do nothing
    	}
    }

    public int getNumPlayers() {
    	try {
    		return getInt("num_players");
    	} catch (JSONException e) {
    		
    	}
    	return 2;
    }
    
    public void addPlayerProfile(EndRoundProfile playerProfile) {
    	try {
    		JSONArray playerProfiles = null;
    		// Appends to the existing array or creates it for the first profile; clearing the
    		// cache makes getPlayersProfiles reparse and include the new entry.
    		if (has("players_profiles")) {
    			playerProfiles = getJSONArray("players_profiles");
    		} else {
    			playerProfiles = new JSONArray();
    		}
    		playerProfiles.put(playerProfile);
    		put("players_profiles", playerProfiles);
    		this.playersProfiles.clear();
    	} catch (JSONException e) {
    		// do nothing
    	}
    }
    
    public List<EndRoundProfile> getPlayersProfiles() {
    	
    	// Each entry is re-created from its JSON text, so the returned profiles are new objects;
    	// when the key is missing, the exception is swallowed, an empty list is returned, and the
    	// next call tries again.
    	if (playersProfiles.size() == 0) {
    		try {
    			JSONArray playerProfiles = getJSONArray("players_profiles");
    			for (int i = 0; i < playerProfiles.length(); i++) {
    				playersProfiles.add(new EndRoundProfile(playerProfiles.getJSONObject(i).toString()));
    			}
    		} catch (JSONException e) {
    			
    		}
    	}
    	
    	return playersProfiles;
    }
    
    public void addScoreItem(EndRoundScoreItem scoreItem) {
        try {
            JSONArray scoreItems = null;
            if (has("score_items")) {
                scoreItems = getJSONArray("score_items");
            } else {
                scoreItems = new JSONArray();
            }
            scoreItems.put(scoreItem);
            put("score_items", scoreItems);
            this.scoreItems.clear();
        } catch (JSONException e) {
            // do nothing
        }
    }

    public List<EndRoundScoreItem> getScoreItems() {

        if (scoreItems.size() == 0) {
            try {
                JSONArray scoreItems = getJSONArray("score_items");
                for (int i = 0; i < scoreItems.length(); i++) {
                    this.scoreItems.add(new EndRoundScoreItem(scoreItems.getJSONObject(i).toString()));
                }
            } catch (JSONException e) {

            }
        }

        return this.scoreItems;
    }

}
