package com.lormeren.smartads.adremote.data;

import org.json.JSONException;
import org.json.JSONObject;

public class ParameterAttributeData {
    private String attribute;
    private String value;
    private String desc;

    /**
     * Reads one entry of "bannerAttributeConfig": "attribute" and "value" are required (a number is
     * read as its text), "desc" may be left out. A null or empty dictionary leaves all three null.
     */
    public ParameterAttributeData(JSONObject dictionary) throws JSONException {
        if(dictionary != null && dictionary.length() > 0) {
            // getString throws JSONException on a missing key, so an entry without "attribute" or
            // "value" fails the whole construction.
            attribute = dictionary.getString("attribute");
            value = dictionary.getString("value");
            // A missing "desc" becomes empty text, not null.
            desc = dictionary.optString("desc", "");
        }
    }

    public String getAttribute() {
        return attribute;
    }

    public String getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }
}
