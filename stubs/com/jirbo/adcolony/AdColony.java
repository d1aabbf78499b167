/*
 * Stand-in for the legacy AdColony SDK (com.jirbo.adcolony), which no registry serves. Only the
 * members the tree calls. Configuration and lifecycle calls are accepted; no ad is ever served.
 */
package com.jirbo.adcolony;

import android.app.Activity;

public class AdColony {
    private AdColony() {
    }

    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
    }

    public static void resume(Activity activity) {
    }

    public static void pause() {
    }
}
