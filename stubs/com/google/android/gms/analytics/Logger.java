/*
 * Stand-in for Google Analytics of Google Play services (play-services-analytics), which no
 * registry serves. Only the members the tree calls. Hits are accepted and dropped.
 */
package com.google.android.gms.analytics;

public class Logger {
    /**
     * Ignored here, unlike the real Logger.
     */
    public void setLogLevel(int level) {
    }
}
