/*
 * Stand-in for the Adjust SDK v4 (com.adjust.sdk:adjust-android), which no registry serves. Only
 * the members the tree calls. Configuration, sessions and deep links are accepted and dropped;
 * each tracked event is written to the log (tag "Adjust") with its token. No attribution or deep
 * link ever comes back.
 */
package com.adjust.sdk;

import android.net.Uri;
import android.util.Log;

public class Adjust {
    private Adjust() {
    }

    public static void onCreate(AdjustConfig adjustConfig) {
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void trackEvent(AdjustEvent event) {
        Log.i("Adjust", "Event tracked: " + event.eventToken);
    }

    public static void appWillOpenUrl(Uri url) {
    }
}
