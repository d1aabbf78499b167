package com.lormeren.bug_tracker;

import com.crashlytics.android.Crashlytics;

/**
 * This class is responsible to send information to some bug tracker system like CrashLytics.
 * Currently we are using CrashLytics as bug tracker system.
 * */
public class CrashlyticsSender {
    //GENERAL
    public static final String GAME_INFO_DATA_ACCESS_HANDLE_RESPONSE_BODY = "GAME_INFO_DATA_ACCESS_HANDLE_RESPONSE_BODY";

    /**
     * Attaches the key/value to later crash reports as custom data; it sends nothing immediately.
     */
    public static void sendString(String key, String string) {
        Crashlytics.setString(key, string);
    }
}
