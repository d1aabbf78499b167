/*
 * Builds "custom" category events under a caller-chosen name. Without protected keys,
 * addEventProperty writes any key; the two-argument constructor keeps the caller's map itself, so
 * later additions land in that map too.
 */
package com.galrelio.bi.mobile_tracker.events;

import java.util.HashMap;

public class CustomEvent extends TrackerEvents {

    private static String CUSTOM = "custom";

    public CustomEvent(String customEventName) {
        this.category = CUSTOM;
        this.name = customEventName;

        this.protectedKeys = new String[]{ };
    }

    public CustomEvent(String customEventName, HashMap<String, String> customEventProperties) {
        this.category = CUSTOM;
        this.name = customEventName;
        this.properties = customEventProperties;

        this.protectedKeys = new String[]{ };
    }

    @Override
    public void addEventProperty(String key, String value) {
        setKeyValue(key, value);
    }
}
