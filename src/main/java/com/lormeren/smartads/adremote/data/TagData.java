/*
 * Parses one ad tag from JSON: its country, the criterion that triggers it with a numeric
 * threshold, display and blocking probabilities, a blocking time, a size and the list of
 * network-specific tag values. Numeric fields are read as doubles and truncated to whole numbers.
 * Size, blocking probability and blocking time accept the text "null" and fall back to NONE or 0.
 * The other keys are required and throw JSONException when absent.
 */
package com.lormeren.smartads.adremote.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagData {
    private String countryISO2;
    private Types.TagCriteriaType criteriaType;
    private long criteriaValue;
    private List<TagValueData> tagValueList = new ArrayList<>();;
    private Types.BannerSizeType bannerSize;
    private long blockingTime;
    private int blockingProbability;
    private int displayProbability;

    public TagData(JSONObject dictionary) throws JSONException {
        JSONArray params;
        JSONObject obj;

        if(dictionary != null && dictionary.length() > 0) {
            countryISO2 = dictionary.getString("countryISO2");

            // intValue truncates toward zero, so 75.9 becomes 75 and -0.5 becomes 0.
            displayProbability = Double.valueOf(dictionary.getDouble("displayProbability")).intValue();

            criteriaValue = Double.valueOf(dictionary.getDouble("criteriaValue")).longValue();
            // For example, "TIME_IN_SECONDS" maps to TAG_CRITERIA_TYPE_TIME_IN_SECONDS, and an
            // unknown name throws IllegalArgumentException.
            criteriaType = Types.TagCriteriaType.valueOf("TAG_CRITERIA_TYPE_" + dictionary.getString("criteriaType"));

            // A size whose text is "null" selects BANNER_SIZE_TYPE_NONE instead of an enum lookup
            // that would fail. The key itself must still be present.
            if (!dictionary.getString("bannerSize").equals("null"))
                bannerSize = Types.BannerSizeType.valueOf("BANNER_SIZE_TYPE_" + dictionary.getString("bannerSize"));
            else
                bannerSize = Types.BannerSizeType.BANNER_SIZE_TYPE_NONE;

            params = dictionary.getJSONArray("tagValueList");
            for (int i = 0; i < params.length(); i++) {
                obj = params.getJSONObject(i);
                tagValueList.add(new TagValueData(obj));
            }

            // The value is read as a string so that "null" can map to 0. Any other text must parse
            // as a number, for example "12.7" gives 12; otherwise Double.valueOf throws
            // NumberFormatException.
            String blckProb = dictionary.getString("blockingProbability");
            if(blckProb.equals("null")){
                blockingProbability = 0;
            }else{
                blockingProbability = Double.valueOf(blckProb).intValue();
            }

            // Handled the same way as blockingProbability but kept as a long, so "3600.9" gives
            // 3600.
            String blckTime = dictionary.getString("blockingTime");
            if(blckTime.equals("null")){
                blockingTime = 0;
            }else{
                blockingTime = Double.valueOf(blckTime).longValue();
            }
        }
    }

    public int getDisplayProbability() {
        return displayProbability;
    }

    public void setDisplayProbability(int displayProbability) {
        this.displayProbability = displayProbability;
    }

    public long getBlockingTime() {
        return blockingTime;
    }

    public void setBlockingTime(long blockingTime) {
        this.blockingTime = blockingTime;
    }

    public int getBlockingProbability() {
        return blockingProbability;
    }

    public void setBlockingProbability(int blockingProbability) {
        this.blockingProbability = blockingProbability;
    }

    public Types.BannerSizeType getBannerSize() {
        return bannerSize;
    }

    public void setBannerSize(Types.BannerSizeType bannerSize) {
        this.bannerSize = bannerSize;
    }

    public List<TagValueData> getTagValueList() {
        return tagValueList;
    }

    public void setTagValueList(List<TagValueData> tagValueList) {
        this.tagValueList = tagValueList;
    }

    public long getCriteriaValue() {
        return criteriaValue;
    }

    public void setCriteriaValue(long criteriaValue) {
        this.criteriaValue = criteriaValue;
    }

    public String getCountryISO2() {
        return countryISO2;
    }

    public void setCountryISO2(String countryISO2) {
        this.countryISO2 = countryISO2;
    }

    public Types.TagCriteriaType getCriteriaType() {
        return criteriaType;
    }

    public void setCriteriaType(Types.TagCriteriaType criteriaType) {
        this.criteriaType = criteriaType;
    }


}
