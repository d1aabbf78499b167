/*
 * Stand-in for the Adjust SDK v4 (com.adjust.sdk:adjust-android), which no registry serves. Only
 * the members the tree calls. Configuration, sessions, deep links and events are accepted and
 * dropped; no attribution or deep link ever comes back.
 */
package com.adjust.sdk;

import android.net.Uri;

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
    }

    public static void appWillOpenUrl(Uri url) {
    }
}
