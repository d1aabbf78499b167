/*
 * Thin static accessors over shared preferences for values kept across launches: a package file
 * count, the first-open time and timestamp as text, the remote configuration as a string, and the
 * advertising ID. Each call goes through SharedPreferencesUtil, so its context must be set first.
 * Missing strings read as "" and a missing count as 0.
 */
package com.galrelio.bi.mobile_tracker.utils;

public class PersistentConfigUtil {

    private static String PACKAGE_FILE_COUNT = "package_file_count";
    private static String FIRST_APP_OPEN_TIME = "first_app_open_time";
    private static String FIRST_APP_OPEN_TIMESTAMP = "first_app_open_timestamp";
    private static String REMOTE_CONFIGURATION = "remote_configuration";
    private static String ADVERTISING_ID = "advertising_id";

    /**
     * The count is stored as an int, so updateCount and getCount must keep that type; Android
     * preferences throw when a key is read as a different type.
     */
    public static int getCount() {
        return SharedPreferencesUtil.getInstance().getSavedIntegerValue(PACKAGE_FILE_COUNT, 0);
    }

    /**
     * InstallInfoUtil copies this value when saving install info and falls back to it when none
     * was saved.
     */
    public static String getFirstOpenTime() {
        return SharedPreferencesUtil.getInstance().getSavedStringValue(FIRST_APP_OPEN_TIME, "");
    }

    public static void setFirstOpenTime(String value) {
        SharedPreferencesUtil.getInstance().saveToSharedPreferences(FIRST_APP_OPEN_TIME, value);
    }

    public static String getFirstOpenTimestamp() {
        return SharedPreferencesUtil.getInstance().getSavedStringValue(FIRST_APP_OPEN_TIMESTAMP, "");
    }

    public static void setFirstOpenTimestamp(String value) {
        SharedPreferencesUtil.getInstance().saveToSharedPreferences(FIRST_APP_OPEN_TIMESTAMP, value);
    }

    public static String getRemoteConfiguration() {
        return SharedPreferencesUtil.getInstance().getSavedStringValue(REMOTE_CONFIGURATION, "");
    }

    public static String getAdvertisingID() {
        return SharedPreferencesUtil.getInstance().getSavedStringValue(ADVERTISING_ID, "");
    }

    public static void updateCount(int count) {
        SharedPreferencesUtil.getInstance().saveToSharedPreferences(PACKAGE_FILE_COUNT, count);
    }

    public static void saveRemoteConfiguration(String configuration) {
        SharedPreferencesUtil.getInstance().saveToSharedPreferences(REMOTE_CONFIGURATION, configuration);
    }

    public static void saveAdvertisingID(String advertisingID) {
        SharedPreferencesUtil.getInstance().saveToSharedPreferences(ADVERTISING_ID, advertisingID);
    }
}
