/*
 * JSON object that the billing types build from a store JSON string; getValue returns the supplied
 * default instead of throwing when a key is missing, and setValue only prints a failed put.
 */
package com.lormeren.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingObject extends JSONObject{

    public BillingObject(String jsonString) throws JSONException {
        super(jsonString);
    }

    protected <T> T getValue(String name, T defaultValue)  {
        try {
            return (T) this.get(name);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

        return defaultValue;
    }

    protected <T> void setValue(String name, T value)  {
        try {
            this.put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
