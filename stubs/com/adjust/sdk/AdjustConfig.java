/*
 * Stand-in for the Adjust SDK v4 (com.adjust.sdk:adjust-android), which no registry serves. Only
 * the members the tree calls. Configuration, sessions, deep links and events are accepted and
 * dropped; no attribution or deep link ever comes back.
 */
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    public AdjustConfig(Context context, String appToken, String environment) {
    }

    public void setLogLevel(LogLevel logLevel) {
    }

    public void setDefaultTracker(String defaultTracker) {
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
    }

    public void setOnDeeplinkResponseListener(OnDeeplinkResponseListener listener) {
    }
}
