/*
 * Parses a remote banner configuration from JSON into a tree of data objects. The string
 * constructor reads the root object, keeps its "environment" text and hands the nested
 * "s3MobileBannerConfiguration" object to initialize. The JSONObject constructor calls initialize
 * directly on the object it is given. initialize builds the parameter list and the banner list,
 * and each element parses its own children in turn, so one bad entry anywhere in the tree aborts
 * the whole parse with an exception.
 */
package com.lormeren.smartads.adremote.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerConfigurationData {
    private float configurationVersion;
    private List<BannerData> banners;
    private List<ParameterData> parameters;
    private String environment;

    public BannerConfigurationData(String jsonString) throws JSONException {
        final JSONObject rootDictionary = new JSONObject(jsonString);

        // An empty root object skips initialize, which leaves environment, banners and parameters
        // null and the version at 0.
        if(rootDictionary.length() > 0){
            environment = rootDictionary.getString("environment");
            JSONObject dictionary = rootDictionary.getJSONObject("s3MobileBannerConfiguration");
            initialize(dictionary);
        }
    }

    public BannerConfigurationData(JSONObject dictionary) throws JSONException {
        initialize(dictionary);
    }

    /**
     * Both lists are replaced with fresh ones before parsing, so a null or empty dictionary leaves
     * them empty rather than null. The local array variable shadows the parameters field, which is
     * why the field is written as this.parameters below; the same local is then reused to hold the
     * banners array.
     */
    private void initialize(JSONObject dictionary) throws JSONException {
        parameters = new ArrayList<ParameterData>();
        banners = new ArrayList<BannerData>();
        JSONArray parameters;
        JSONObject obj;

        if(dictionary != null && dictionary.length() > 0) {
            // The value is read as a double and narrowed to float, so 1.5 stays 1.5 while values
            // with many digits lose precision.
            configurationVersion = (float) dictionary.getDouble("configurationVersion");

            parameters = dictionary.getJSONArray("parameters");
            for (int i = 0; i < parameters.length(); i++) {
                obj = parameters.getJSONObject(i);
                this.parameters.add(new ParameterData(obj));
            }

            parameters = dictionary.getJSONArray("banners");
            for (int i = 0; i < parameters.length(); i++) {
                obj = parameters.getJSONObject(i);
                banners.add(new BannerData(obj));
            }
        }
    }

    public float getConfigurationVersion() {
        return configurationVersion;
    }

    public void setConfigurationVersion(int configurationVersion) {
        this.configurationVersion = configurationVersion;
    }

    public List<BannerData> getBanners() {
        return banners;
    }

    public void setBanners(List<BannerData> banners) {
        this.banners = banners;
    }

    public List<ParameterData> getParameters() {
        return parameters;
    }

    public void setParameters(List<ParameterData> parameters) {
        this.parameters = parameters;
    }

    public String getEnvironment() {
        return environment;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }
}
