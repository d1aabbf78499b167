/*
 * Stand-in for Google Analytics of Google Play services (play-services-analytics), which no
 * registry serves. Only the members the tree calls. Hits are accepted and dropped.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    Tracker() {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void enableExceptionReporting(boolean enable) {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> params) {
    }
}
