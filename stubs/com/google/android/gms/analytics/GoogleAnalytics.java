/*
 * Stand-in for Google Analytics of Google Play services (play-services-analytics), which no
 * registry serves. Only the members the tree calls. Hits are accepted and dropped.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final Logger logger = new Logger();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * trackingId is ignored, unlike the real SDK.
     */
    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }

    public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
    }

    public Logger getLogger() {
        return logger;
    }
}
