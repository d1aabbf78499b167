/*
 * Tracks app versions for update prompts, keeping its state in default shared preferences and in
 * one in-memory AppUpdateVersion. checkLatestVersion compares the installed version code with the
 * one cached at the last processed update and raises an updated flag when they differ. It then
 * fetches the server's latest versions asynchronously, caching the result, or reloading the last
 * cached one when the fetch fails. The isLatest and obligatory checks read the in-memory version,
 * so until a fetch or reload completes they see the empty default.
 */
package com.galrelio.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Calendar;

public enum AppUpdateManager {

    INSTANCE;

    private static String LAST_INTERNAL_APP_VERSION_KEY = "lastInternalAppVersionKey";
    private static String LATEST_APP_VERSION_KEY = "latestAppVersionKey";
    private static String CURRENT_APP_VERSION_KEY = "currentAppVersionKey";
    public static String APP_HAS_BEEN_UPDATED_KEY = "appHasBeenUpdatedKey";
    private static String LAST_DAY_UPDATE_POPUP_WAS_SHOWN = "lastDayUpdateBeenShownKey";

    private AppUpdateVersion version;

    AppUpdateManager() {
        // Starts from an empty JSON object, so the version getters return 0 and the required flags
        // return false until a fetch or reload replaces it.
        this.version = new AppUpdateVersion("{}");
    }

    public void checkLatestVersion(@NonNull final Context context) {
        int systemVersion = getCurrentSystemVersion(context);
        // getCurrentSystemVersion returns -1 when the package lookup fails, and then neither the
        // cache comparison nor the fetch runs.
        if (systemVersion > 0) {
            checkAppHasBeenUpdated(context, systemVersion);
            asyncLoadLatestVersion(context);
        }
    }

    private void asyncLoadLatestVersion(@NonNull final Context context) {
        AppVersionRequest.getLatestAppVersion(new IAppVersionRequestCallBack() {
            @Override
            public void onLatestVersionReceived(AppUpdateVersion version) {
                if (version != null) {
                    saveLatestVersion(context, version);
                } else {
                    // On a failed or non-success fetch, the last saved server response is restored
                    // from preferences.
                    INSTANCE.version = loadLatestVersion(context);
                }
            }
        });
    }

    public boolean isLatestSPVersion(@NonNull Context context) {
        int spVersionCode = version.getSPVersion();
        // A missing or unparseable server value reads as 0, so any installed version counts as
        // latest; with installed 42 and server 45 the result is false.
        return getCurrentSystemVersion(context) >= spVersionCode;
    }

    public boolean isLatestMPVersion(@NonNull Context context) {
        int mpVersionCode = version.getMPVersion();
        return getCurrentSystemVersion(context) >= mpVersionCode;
    }

    public boolean isSPUpdateObligatory() {
        return version.isSPRequiredUpdate();
    }

    public boolean isMPUpdateObligatory() {
        return version.isMPRequiredUpdate();
    }

    public boolean hasAppBeenUpdated(@NonNull Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(APP_HAS_BEEN_UPDATED_KEY, false);
    }

    public void setUpdatedProcessed(@NonNull Context context) {
        // Clears the updated flag and records the installed version as the new baseline, so the
        // next checkLatestVersion only flags a later change.
        setAppHasBeenUpdated(context, false);
        int systemVersion = getCurrentSystemVersion(context);
        SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefEditor.putInt(CURRENT_APP_VERSION_KEY, systemVersion);
        prefEditor.apply();
    }

    public boolean isUpdatePopupShownToday(@NonNull Context context) {
        int todayValue = getCurrentDayValue();
        int dayPopupWasShown = PreferenceManager.getDefaultSharedPreferences(context).getInt(LAST_DAY_UPDATE_POPUP_WAS_SHOWN, 0);
        // The default 0 means never shown; because day values rise every day, >= holds only once
        // the popup has been registered today.
        return dayPopupWasShown >= todayValue;
    }

    public void registerUpdatePopupShown(@NonNull Context context) {
        SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        int todayValue = getCurrentDayValue();
        prefEditor.putInt(LAST_DAY_UPDATE_POPUP_WAS_SHOWN, todayValue);
        prefEditor.apply();
    }

    private void checkAppHasBeenUpdated(@NonNull Context context, int actualCurrentVersionCode) {
         int versionCodeFromCache = getCurrentVersionFromCache(context);
         // Zero means no baseline is stored yet, so the installed version is stored without
         // flagging an update.
         if (versionCodeFromCache == 0) {
             SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
             prefEditor.putInt(CURRENT_APP_VERSION_KEY, actualCurrentVersionCode);
             prefEditor.apply();
         } else if (versionCodeFromCache != actualCurrentVersionCode) {
             setAppHasBeenUpdated(context, true);
         }
    }

    public int getCurrentVersionFromCache(@NonNull Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(CURRENT_APP_VERSION_KEY, 0);

    }

    private void setAppHasBeenUpdated(@NonNull Context context, boolean hasAppBeenUpdated) {
        SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefEditor.putBoolean(APP_HAS_BEEN_UPDATED_KEY, hasAppBeenUpdated);
        prefEditor.apply();
    }

    private void saveLatestVersion(@NonNull Context context, @NonNull AppUpdateVersion version) {
        INSTANCE.version = version;
        SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Saved as JSON text so that loadLatestVersion can rebuild it from preferences.
        prefEditor.putString(LATEST_APP_VERSION_KEY, version.toString());
        prefEditor.apply();
    }

    private AppUpdateVersion loadLatestVersion(@NonNull Context context) {
        // Every path returns a non-null version, so callers can use the getters without a null
        // check.
        try {
            String storedVersion = PreferenceManager.getDefaultSharedPreferences(context).getString(LATEST_APP_VERSION_KEY, "");
            if (TextUtils.isEmpty(storedVersion)) {
                return new AppUpdateVersion("");
            } else {
                return new AppUpdateVersion(storedVersion);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new AppUpdateVersion("");
    }

    public int getCurrentSystemVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }

    private int getCurrentDayValue() {
        Calendar today = Calendar.getInstance();
        // Packs year and day into one rising integer; DAY_OF_YEAR + 1 is at most 367, below 1000,
        // so a later day always gives a larger value. Example: day 45 of year Y gives Y*1000 + 46.
        int todayValue = (today.get(Calendar.YEAR) * 1000) + today.get(Calendar.DAY_OF_YEAR) + 1;
        return todayValue;
    }
}
