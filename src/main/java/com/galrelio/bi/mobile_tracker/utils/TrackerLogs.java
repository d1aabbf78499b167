/*
 * Gates all tracker logging behind two static flags that are off by default. Output goes through
 * Log.d under one tag, with a prefix per category.
 */
package com.galrelio.bi.mobile_tracker.utils;

import android.util.Log;

public final class TrackerLogs {
    private static String MOBILE_TRACKER = "MobileTracker";

    public static boolean showLog = false;
    public static boolean showDebugLog = false;

    public static void logMessage(ActionTag tag, String message) {
        if (TrackerLogs.showLog) {
            // logMessage(ERROR_TAG, "x") logs "[ERROR]: x", but only when showLog is set.
            Log.d(MOBILE_TRACKER, tag.value + message);
        }
    }

    public static void debugLog(String message) {
        // Independent of showLog, so enabling only showDebugLog still prints debug lines.
        if (TrackerLogs.showDebugLog) {
            Log.d(MOBILE_TRACKER, ActionTag.DEBUG_TAG.value + message);
        }
    }

    public enum ActionTag {
        EVENTS_TAG("[LOG_EVENT]: "),
        WORKFLOW_TAG("[WORKFLOW]: "),
        ERROR_TAG("[ERROR]: "),
        WARNING_TAG("[WARNING]: "),
        REFERRER_TAG("[REFERRER]: "),
        DEBUG_TAG("[DEBUG]: ");

        private String value;

        ActionTag(String value) {
            this.value = value;
        }
    }
}
