package com.galrelio.singleplayer.friendsrequest;

import android.content.Context;

/**
 * Process-wide holder for the friend-request timeouts. It is set up once at application start with
 * the application context.
 */
public enum FriendTimeoutManager {
    INSTANCE;

    /**
     * Null until the first initialize call; code that reads it earlier sees null, as nothing here
     * waits for setup.
     */
    private Context appContext;

    /**
     * Keeps the application context, never an activity, so the singleton holds no screen alive.
     * Later calls replace nothing once it is set.
     */
    public void initialize(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
    }
}
