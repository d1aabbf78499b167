/*
 * Builds one per-country parameter entry from JSON: the country code and a list of attribute
 * entries, each parsed by ParameterAttributeData in array order. A null or empty object leaves the
 * code null and the list empty. A missing key or an array element that is not an object throws
 * JSONException.
 */
package com.lormeren.smartads.adremote.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParameterData {
    private String countryISO2;
    /**
     * The list is initialised at declaration, so callers get an empty list rather than null when
     * the constructor skips parsing.
     */
    private List<ParameterAttributeData> bannerAttributeConfig = new ArrayList<ParameterAttributeData>();

    public ParameterData(JSONObject dictionary) throws JSONException {
        JSONArray params;
        JSONObject obj;

        if(dictionary != null && dictionary.length() > 0) {
            countryISO2 = dictionary.getString("countryISO2");
            params = dictionary.getJSONArray("bannerAttributeConfig");
            for (int i=0; i < params.length(); i++) {
                obj = params.getJSONObject(i);
                bannerAttributeConfig.add(new ParameterAttributeData(obj));
            }
        }
    }

    public List<ParameterAttributeData> getBannerAttributeConfig() {
        return bannerAttributeConfig;
    }

    public void setBannerAttributeConfig(List<ParameterAttributeData> bannerAttributeConfig) {
        this.bannerAttributeConfig = bannerAttributeConfig;
    }

    public String getCountryISO2() {
        return countryISO2;
    }

    public void setCountryISO2(String countryISO2) {
        this.countryISO2 = countryISO2;
    }
}
