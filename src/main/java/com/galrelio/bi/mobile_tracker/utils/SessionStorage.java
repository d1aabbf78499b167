/*
 * Persists the current session as eight preference entries: id, start date text, start day, start
 * timestamp, foreground and background seconds, and two update times. saveSession writes all eight
 * and clearSession removes the same eight, so the stored set is replaced or dropped as a whole.
 * After a clear, the getters return "" or 0.
 */
package com.galrelio.bi.mobile_tracker.utils;

public class SessionStorage {
    private static String SESSION_ID = "session_id";
    private static String SESSION_START_DATE = "session_start_date";
    private static String SESSION_START_DAY = "session_start_day";
    private static String SESSION_START_TIMESTAMP = "session_start_timestamp";
    private static String FOREGROUND_TIME = "foreground_time";
    private static String BACKGROUND_TIME = "background_time";
    private static String SAMPLE_UPDATE_TIME = "sample_update_time";
    private static String LAST_UPDATE_TIME = "last_update_time";

    /**
     * Each value goes through its own queued write, and the Java type here decides the stored
     * type: day is an int, and the five values after it are longs. Each getter reads with the
     * matching type, so changing a parameter type needs the same change in its getter, because
     * Android preferences throw when a key is read as another type.
     */
    public static void saveSession(String sessionId, String sessionTime, int day, long timestamp, long foregroundTimeSeconds, long backgroundTimeSeconds, long sampleTime, long updateTime) {
        SharedPreferencesUtil.getInstance().saveToSharedPreferences(SESSION_ID, sessionId);
        SharedPreferencesUtil.getInstance().saveToSharedPreferences(SESSION_START_DATE, sessionTime);
        SharedPreferencesUtil.getInstance().saveToSharedPreferences(SESSION_START_DAY, day);
        SharedPreferencesUtil.getInstance().saveToSharedPreferences(SESSION_START_TIMESTAMP, timestamp);
        SharedPreferencesUtil.getInstance().saveToSharedPreferences(FOREGROUND_TIME, foregroundTimeSeconds);
        SharedPreferencesUtil.getInstance().saveToSharedPreferences(BACKGROUND_TIME, backgroundTimeSeconds);
        SharedPreferencesUtil.getInstance().saveToSharedPreferences(SAMPLE_UPDATE_TIME, sampleTime);
        SharedPreferencesUtil.getInstance().saveToSharedPreferences(LAST_UPDATE_TIME, updateTime);
    }

    /**
     * An empty result means no session is stored, since "" is the default.
     */
    public static String getSessionId() {
        return SharedPreferencesUtil.getInstance().getSavedStringValue(SESSION_ID, "");
    }

    public static String getStartDate() {
        return SharedPreferencesUtil.getInstance().getSavedStringValue(SESSION_START_DATE, "");
    }

    /**
     * Reads the int written by saveSession and returns 0 when nothing is stored.
     */
    public static int getStartDay() {
        return SharedPreferencesUtil.getInstance().getSavedIntegerValue(SESSION_START_DAY, 0);
    }

    public static long getStartTimestamp() {
        return SharedPreferencesUtil.getInstance().getSavedLongValue(SESSION_START_TIMESTAMP, 0);
    }

    public static long getForegroundTime() {
        return SharedPreferencesUtil.getInstance().getSavedLongValue(FOREGROUND_TIME, 0);
    }

    public static long getBackgroudTime() {
        return SharedPreferencesUtil.getInstance().getSavedLongValue(BACKGROUND_TIME, 0);
    }

    public static long getSampleUpdateTime() {
        return SharedPreferencesUtil.getInstance().getSavedLongValue(SAMPLE_UPDATE_TIME, 0);
    }

    public static long getLastUpdateTime() {
        return SharedPreferencesUtil.getInstance().getSavedLongValue(LAST_UPDATE_TIME, 0);
    }

    /**
     * Removing rather than overwriting lets every getter fall back to its default afterwards.
     */
    public static void clearSession() {
        SharedPreferencesUtil.getInstance().removeFromSharedPreferences(SESSION_ID);
        SharedPreferencesUtil.getInstance().removeFromSharedPreferences(SESSION_START_DATE);
        SharedPreferencesUtil.getInstance().removeFromSharedPreferences(SESSION_START_DAY);
        SharedPreferencesUtil.getInstance().removeFromSharedPreferences(SESSION_START_TIMESTAMP);
        SharedPreferencesUtil.getInstance().removeFromSharedPreferences(FOREGROUND_TIME);
        SharedPreferencesUtil.getInstance().removeFromSharedPreferences(BACKGROUND_TIME);
        SharedPreferencesUtil.getInstance().removeFromSharedPreferences(SAMPLE_UPDATE_TIME);
        SharedPreferencesUtil.getInstance().removeFromSharedPreferences(LAST_UPDATE_TIME);
    }
}
