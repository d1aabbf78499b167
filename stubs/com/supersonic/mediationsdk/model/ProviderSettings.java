/*
 * Stand-in for the Supersonic mediation SDK (com.supersonic.mediationsdk, adapter API), which no
 * registry serves. Only the members the tree calls (by com.supersonic.adapters). No mediation runs
 * here: no ad network answers with an ad.
 * ProviderSettings: an adapter's rewarded-video settings as a JSON object.
 */
package com.supersonic.mediationsdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ProviderSettings {
    private final JSONObject rewardedVideoSettings = new JSONObject();

    public JSONObject getRewardedVideoSettings() {
        return rewardedVideoSettings;
    }

    public void setRewardedVideoSettings(String key, Object value) {
        try {
            rewardedVideoSettings.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
