/*
 * Stand-in for the Facebook SDK 4.x (com.facebook.android:facebook-android-sdk), plain and
 * offline. Only the members the tree calls. The Facebook login screen is not written: LoginManager
 * starts it for a result and whoever plays the user answers it; an answer with an account makes
 * that account's access token (in the form standin.SignInToken documents) the current one. Graph
 * answers /me, its permissions and its friends for the current token; the game-request and share
 * screens are started for a result and answered as the login screen is; ShareDialog's instance
 * show and the app-invite dialog answer cancelled, and app events are accepted and dropped.
 * AppEventsLogger: events are accepted and dropped.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

public class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    /**
     * Dropped here, while the SDK queues and uploads events.
     */
    public void logEvent(String eventName) {
    }

    public void logEvent(String eventName, double valueToSum) {
    }

    public void logEvent(String eventName, Bundle parameters) {
    }
}
