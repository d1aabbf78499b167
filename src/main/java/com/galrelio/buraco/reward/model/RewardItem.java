/*
 * Turns a JSON reward response into reward amounts, and also keeps the parsed JSON, since the
 * class extends JSONObject. The constructor reads callStatus.status, configVersion and the
 * required REWARDEDVIDEO and DAILYBONUS integers from params. It then fills the optional per-match
 * values through readRewardValues and copies an optional fallback tag into a separate object.
 * Getters that take a MatchType return the single-player field for SINGLE_PLAYER and the
 * multiplayer field for any other value.
 */
package com.galrelio.buraco.reward.model;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardItem extends JSONObject {

    public enum MatchType {
        SINGLE_PLAYER,
        MULTI_PLAYER
    }

    /**
     * Serves both as the field initializer and as the optInt fallback, so a params object without
     * HEARTS_TO_RUBIES_BONUS gives a bonus of 50.
     */
    public static final int DEFAULT_REWARD_HEARTS_TO_RUBIES_BONUS = 50;

    private static final String REWARDED_VIDEO_KEY = "REWARDEDVIDEO";
    private static final String DAILY_BONUS_KEY = "DAILYBONUS";
    private static final String HEARTS_TO_RUBIES_BONUS_KEY = "HEARTS_TO_RUBIES_BONUS";

    private static final String MATCH_WIN_SP_KEY = "MATCHWIN_SP";
    private static final String MATCH_TIED_SP_KEY = "MATCHTIED_SP";
    private static final String MATCH_LOST_SP_KEY = "MATCHLOST_SP";
    private static final String MATCH_WIN_MP_KEY = "MATCHWIN_MP";
    private static final String MATCH_TIED_MP_KEY = "MATCHTIED_MP";
    private static final String MATCH_LOST_MP_KEY = "MATCHLOST_MP";
    private static final String MATCH_SPEND_SP_KEY = "MATCH_SPEND_SP";
    private static final String MATCH_SPEND_MP_KEY = "MATCH_SPEND_MP";

    private String configVersion;
    private String status;
    private int rewardedVideo;
    private int rewardDailyBonus;
    private int rewardHeartsToRubiesBonus = DEFAULT_REWARD_HEARTS_TO_RUBIES_BONUS;
    private int rewardVictorySp;
    private int rewardTiedSp;

    private int rewardDefeatSp;
    private int rewardVictoryMp;
    private int rewardTiedMp;
    private int rewardDefeatMp;
    /**
     * These two fields, like the other per-match values, stay 0 unless readRewardValues finds
     * their keys.
     */
    private int matchSpendSp, matchSpendMp;
    private JSONObject smartAdsRewardConfig;

    /**
     * Throws JSONException if the string is not valid JSON, or if callStatus, params, status,
     * configVersion, REWARDEDVIDEO or DAILYBONUS is missing or has the wrong type; an absent
     * optional key never makes it throw.
     */
    public RewardItem(String response) throws JSONException {
        super(response);
        JSONObject callStatus = super.getJSONObject("callStatus");
        JSONObject params = super.getJSONObject("params");
        status = callStatus.getString("status");
        configVersion = super.getString("configVersion");
        rewardedVideo = params.getInt(REWARDED_VIDEO_KEY);
        rewardDailyBonus = params.getInt(DAILY_BONUS_KEY);
        rewardHeartsToRubiesBonus = params.optInt(HEARTS_TO_RUBIES_BONUS_KEY, DEFAULT_REWARD_HEARTS_TO_RUBIES_BONUS);
        readRewardValues(params);

        // This object is created on every successful construction, so getSmartAdsRewardConfig can
        // test its length instead of testing for null.
        smartAdsRewardConfig = new JSONObject();
        if (params.has("RV_NOFILL_FALLBACK_TAG")) {
            smartAdsRewardConfig.put("RV_NOFILL_FALLBACK_TAG", params.getString("RV_NOFILL_FALLBACK_TAG"));
        }
    }

    /**
     * Each key is read only when present, so a missing key leaves its field at 0. A key that is
     * present but not numeric still makes getInt throw JSONException.
     */
    private void readRewardValues(JSONObject pRewardValues) throws JSONException {

        if (pRewardValues.has(MATCH_WIN_SP_KEY)) {
            rewardVictorySp = pRewardValues.getInt(MATCH_WIN_SP_KEY);
        }

        if (pRewardValues.has(MATCH_LOST_SP_KEY)) {
            rewardDefeatSp = pRewardValues.getInt(MATCH_LOST_SP_KEY);
        }

        if (pRewardValues.has(MATCH_TIED_SP_KEY)) {
            rewardTiedSp = pRewardValues.getInt(MATCH_TIED_SP_KEY);
        }

        if (pRewardValues.has(MATCH_WIN_MP_KEY)) {
            rewardVictoryMp = pRewardValues.getInt(MATCH_WIN_MP_KEY);
        }

        if (pRewardValues.has(MATCH_LOST_MP_KEY)) {
            rewardDefeatMp = pRewardValues.getInt(MATCH_LOST_MP_KEY);
        }

        if (pRewardValues.has(MATCH_TIED_MP_KEY)) {
            rewardTiedMp = pRewardValues.getInt(MATCH_TIED_MP_KEY);
        }

        if (pRewardValues.has(MATCH_SPEND_SP_KEY)) {
            matchSpendSp = pRewardValues.getInt(MATCH_SPEND_SP_KEY);
        }

        if (pRewardValues.has(MATCH_SPEND_MP_KEY)) {
            matchSpendMp = pRewardValues.getInt(MATCH_SPEND_MP_KEY);
        }

    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getConfigVersion() {
        return configVersion;
    }

    public void setConfigVersion(String configVersion) {
        this.configVersion = configVersion;
    }

    public int getRewardedVideo() {
        return rewardedVideo;
    }

    public void setRewardedVideo(int rewardItem) {
        this.rewardedVideo = rewardItem;
    }

    public int getRewardDailyBonus() {
        return rewardDailyBonus;
    }

    public int getRewardHeartsToRubiesBonus() {
        return rewardHeartsToRubiesBonus;
    }

    public JSONObject getSmartAdsRewardConfig() {
        // Returns null instead of an empty object when params had no RV_NOFILL_FALLBACK_TAG, so
        // callers must check for null.
        return smartAdsRewardConfig.length() > 0 ? smartAdsRewardConfig : null;
    }

    /**
     * Any argument other than SINGLE_PLAYER, null included, gets the multiplayer value; the defeat
     * and tied getters below follow the same rule.
     */
    public int getRewardVictory(MatchType pMatchType) {
        if (pMatchType == MatchType.SINGLE_PLAYER) {
            return rewardVictorySp;
        }
        return rewardVictoryMp;
    }

    public int getRewardDefeat(MatchType pMatchType) {
        if (pMatchType == MatchType.SINGLE_PLAYER) {
            return rewardDefeatSp;
        }
        return rewardDefeatMp;
    }

    public int getRewardTied(MatchType pMatchType) {
        if (pMatchType == MatchType.SINGLE_PLAYER) {
            return rewardTiedSp;
        }
        return rewardTiedMp;
    }

    /**
     * For example, if MATCH_SPEND_MP was absent from params, MULTI_PLAYER yields 0.
     */
    public int getMatchSpend(MatchType pMatchType) {
        if (pMatchType == MatchType.SINGLE_PLAYER) {
            return matchSpendSp;
        }
        return matchSpendMp;

    }

}
