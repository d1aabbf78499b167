/*
 * Wraps a JSON object of server version data and offers typed reads that fall back to 0 or false
 * when a key is missing or malformed, so callers never handle JSON errors.
 */
package com.galrelio.update;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdateVersion {

    private JSONObject intern;

    public AppUpdateVersion(String item) {
        try {
            // Text that fails to parse leaves an empty object rather than a null field.
            intern = new JSONObject(item);
        } catch (JSONException e) {
            e.printStackTrace();
            intern = new JSONObject();
        }
    }

    public AppUpdateVersion(JSONObject item) {
        // The given object is held by reference, so later changes to it, or changes made through
        // getJson, show in this instance.
        intern = item;
        if (item == null) {
            intern = new JSONObject();
        }
    }

    public int getSPVersion() {
        try {
            // The version is read as a string and parsed; a non-numeric value throws
            // NumberFormatException, which is caught here and yields 0.
            return Integer.parseInt(intern.getString("currentSingleplayerVersion"));
        } catch (JSONException | NumberFormatException e) {
            return 0;
        }
    }

    public boolean isSPRequiredUpdate() {
        try {
            return intern.getBoolean("currentSingleplayerVersionRequired");
        } catch (JSONException e) {
            return false;
        }
    }

    public int getMPVersion() {
        try {
            return Integer.parseInt(intern.getString("currentMultiplayerVersion"));
        } catch (JSONException | NumberFormatException e) {
            return 0;
        }
    }

    public boolean isMPRequiredUpdate() {
        try {
            return intern.getBoolean("currentMultiplayerVersionRequired");
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    public String toString() {
        // Produces JSON text that the String constructor reads back; AppUpdateManager stores
        // versions this way.
        return intern.toString();
    }
    
    public JSONObject getJson() {
    	return intern;
    }
}
