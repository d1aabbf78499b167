/*
 * Base for every event type: subclasses set category, name and protectedKeys, and store string
 * properties through setKeyValue. The creation time is captured in the constructor, and
 * addEventProperty is the guarded public way to add properties.
 */
package com.galrelio.bi.mobile_tracker.events;

import com.galrelio.bi.mobile_tracker.utils.TrackerLogs;

import java.util.HashMap;

public class TrackerEvents {

    protected String category;
    protected String name;
    protected String timestamp;
    protected HashMap<String, String> properties;
    protected String[] protectedKeys;

    protected TrackerEvents() {
        // Epoch seconds as decimal text, truncated from milliseconds, e.g. 1234567 ms gives
        // "1234".
        this.timestamp = System.currentTimeMillis() / 1000 + "";
    }

    protected void setKeyValue(String key, String value) {
        // The map is created on first write, so getProperties returns null for an event that never
        // received a property, such as a CustomEvent built from its name alone.
        if (properties == null) {
         properties = new HashMap<>();
        }

        properties.put(key, value);
    }

    public String getName() {
        return this.name;
    }

    public String getCategory() {
        return this.category;
    }

    public String getTimestamp() {
        return this.timestamp;
    }

    public HashMap<String, String> getProperties() {
        return this.properties;
    }

    public String[] getEventProtectedKeys() {
        return this.protectedKeys;
    }

    public void addEventProperty(String key, String value) {
        for (String protectedKey : this.protectedKeys) {
            if (key.equals(protectedKey)) {
                TrackerLogs.logMessage(TrackerLogs.ActionTag.ERROR_TAG,
                        "Cannot overwrite the value of protected key: " + protectedKey);
                return;
            }
        }

        setKeyValue(key, value);
    }

    @Override
    public String toString() {
        return "TrackerEvent{" +
                "category=" + category +
                ", name=" + name +
                ", timestamp=" + timestamp +
                ", properties=" + properties +
                '}';
    }
}
