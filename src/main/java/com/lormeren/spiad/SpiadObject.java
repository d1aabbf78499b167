/*
 * Wraps a sync response JSON with typed getters that return a fallback instead of throwing when a
 * key is missing or of the wrong type: "" for applicationName, -1 for playerId, 0 for version,
 * null for data.
 */
package com.lormeren.spiad;

import org.json.JSONException;
import org.json.JSONObject;

public class SpiadObject extends JSONObject {

    public SpiadObject() {
        super();
    }

    public SpiadObject(String json) throws JSONException {
        super(json);
    }

    /**
     * Copies by serializing and reparsing, so later changes to json do not reach this object.
     */
    public SpiadObject(JSONObject json) throws JSONException {
        super(json.toString());
    }

    public String getApplicationName() {
        try {
            return this.getString("applicationName");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public int getPlayerId() {
        try {
            return this.getInt("playerId");
        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public int getVersion() {
        try {
            return this.getInt("version");
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public String getData() {
        try {
            return this.getString("data");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
