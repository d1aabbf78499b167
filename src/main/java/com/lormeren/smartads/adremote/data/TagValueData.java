/*
 * Holds one tag value and the ad network it belongs to, parsed from a JSON object. An empty object
 * leaves both fields null.
 */
package com.lormeren.smartads.adremote.data;

import org.json.JSONException;
import org.json.JSONObject;

public class TagValueData {
    private String value;
    private Types.NetworkType network;

    public TagValueData(JSONObject dictionary) throws JSONException {
        if(dictionary.length() > 0) {
            value = dictionary.getString("value");
            // A network name such as "ADMOB" becomes NETWORK_TYPE_ADMOB, and an unknown name
            // throws IllegalArgumentException.
            network = Types.NetworkType.valueOf("NETWORK_TYPE_"+ dictionary.getString("network"));
        }
    }

    public Types.NetworkType getNetwork() {
        return network;
    }

    public void setNetwork(Types.NetworkType network) {
        this.network = network;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Produces output such as { tag: abc, network: NETWORK_TYPE_ADX }.
     */
    @Override
    public String toString() {
        return String.format("{ tag: %s, network: %s }", value, network.toString());
    }
}
