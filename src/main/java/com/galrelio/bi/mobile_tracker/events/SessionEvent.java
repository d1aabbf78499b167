/*
 * Builds "session" category events under a caller-chosen name; it has no protected keys and
 * addEventProperty writes any key directly.
 */
package com.galrelio.bi.mobile_tracker.events;

public class SessionEvent extends TrackerEvents {

    private static String SESSION = "session";

    public SessionEvent(String sessionEventName) {
        this.category = SESSION;
        this.name = sessionEventName;

        this.protectedKeys = new String[]{ };
    }

    @Override
    public void addEventProperty(String key, String value) {
        setKeyValue(key, value);
    }
}
