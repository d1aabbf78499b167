/*
 * Holds three ad tuning values as a singleton enum: a refresh time and event counts for two and
 * four players. update first restores the last saved values from the default SharedPreferences. It
 * then fetches a Base64-encoded configuration file and, if the file's 'last' entry differs from
 * the stored one, applies and saves the values it contains. Until a fetch succeeds, the getters
 * return the saved values, or the defaults when nothing was saved. Only one fetch is kept in
 * flight: a new update cancels the previous one.
 */
package com.galrelio.configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.lormeren.spiad.http.Fetcher;
import com.lormeren.spiad.http.RequestListener;
import com.galrelio.buraco.BuracoApplication;
import com.galrelio.buraco.BuracoUrlConstants;

public enum AppConfigurationManager {
    INSTANCE;

    private final static String AD_REFRESH_TIME_KEY = "adRefreshTimeKey";
    private final static String AD_NUM_EVENTS_2P_KEY = "adNumEvents2pKey";
    private final static String AD_NUM_EVENTS_4P_KEY = "adNumEvents4pKey";
    private final static int DEFAULT_AD_REFRESH_TIME_IN_SECONDS = 45;
    private final static int DEFAULT_AD_NUM_EVENTS_2P = 15;
    private final static int DEFAULT_AD_NUM_EVENTS_4P = 12;

    /**
     * Stores the 'last' value of the most recently applied file, so a file that was already
     * applied is skipped.
     */
    private final static String LAST_FILE_MODIFICATION_DATE_KEY = "confLastDateKey";
    private static final String CONF_KEY_LAST_MODIFICATION_DATE = "last";

    /**
     * Non-null only while a fetch is pending; both listener paths reset it, so cancelPending never
     * cancels a finished request.
     */
    private Fetcher fetcher;

    private int adRefreshTimeInSeconds = DEFAULT_AD_REFRESH_TIME_IN_SECONDS;
    private int adNumEvents2p = DEFAULT_AD_NUM_EVENTS_2P;
    private int adNumEvents4p = DEFAULT_AD_NUM_EVENTS_4P;

    public void update(final Context context){
        // Saved values are loaded before the fetch, so the getters are usable at once even if the
        // request fails.
        loadSavedParams(context);
        retrieveConfigurationFileFromWeb(context);
    }

    public void cancelPending() {
        if (fetcher != null) {
            fetcher.cancel();
            fetcher = null;
        }
    }

    private void loadSavedParams(Context context) {
        adRefreshTimeInSeconds = PreferenceManager.getDefaultSharedPreferences(context).getInt
                (AD_REFRESH_TIME_KEY, DEFAULT_AD_REFRESH_TIME_IN_SECONDS);
        adNumEvents2p = PreferenceManager.getDefaultSharedPreferences(context).getInt
                (AD_NUM_EVENTS_2P_KEY, DEFAULT_AD_NUM_EVENTS_2P);
        adNumEvents4p = PreferenceManager.getDefaultSharedPreferences(context).getInt
                (AD_NUM_EVENTS_4P_KEY, DEFAULT_AD_NUM_EVENTS_4P);
    }

    private void retrieveConfigurationFileFromWeb(final Context context) {
        cancelPending();

        fetcher = new Fetcher(BuracoApplication.appName, BuracoApplication.appVersion);
        fetcher.fetch(BuracoUrlConstants.getConfigurationFileUrl(), new RequestListener() {
            @Override
            public void onRequestResponse(String response) {
                decodeConfigurationFileContexts(response, context);
                fetcher = null;
            }

            @Override
            public void onRequestFailed(int statusCode) {
                fetcher = null;
            }
        });
    }

    private void decodeConfigurationFileContexts(final String fileContexts, final Context context) {
        String fileContextsStr = new String(Base64.decode(fileContexts, Base64.DEFAULT));
        // The decoded text is a list of key=value pairs separated by '&'; a pair with no '=', more
        // than one '=', or an empty value splits into something other than two parts and is
        // skipped.
        String[] lines = fileContextsStr.split("&");

        boolean shouldUpdateParams = false;
        // -1 marks a value as not found; because only values >= 0 are applied, a negative number
        // in the file also leaves the current value.
        int readAdRefreshTimeInSeconds = -1;
        int readAdNumEvents2p = -1;
        int readAdNumEvents4p = -1;
        String lastModificationDate = null;
        for (int i = 0; i < lines.length; i++) {
            String[] keyValuePair = lines[i].split("=");
            if (keyValuePair.length == 2) {
                String key = keyValuePair[0].trim();
                String value = keyValuePair[1].trim();
                if (key.equals(CONF_KEY_LAST_MODIFICATION_DATE)) {
                    String lastModificationDatePreferences =
                            PreferenceManager.getDefaultSharedPreferences(context)
                                    .getString(LAST_FILE_MODIFICATION_DATE_KEY, null);
                    // If the stored date equals this one, the loop stops, and since
                    // shouldUpdateParams stays false nothing read so far is applied; a file with
                    // no 'last' key is never applied either.
                    if ((lastModificationDatePreferences == null) || (!lastModificationDatePreferences.equals(value))) {
                        shouldUpdateParams = true;
                        lastModificationDate = value;
                    } else {
                        lastModificationDate = value;
                        break;
                    }
                } else if (key.equals("BURACO_REAL_ANDROID_AD_TIME")) {
                    // Each value must parse as an int; otherwise parseInt throws
                    // NumberFormatException before anything is saved.
                    readAdRefreshTimeInSeconds = Integer.parseInt(value);
                } else if (key.equals("BURACO_REAL_ANDROID_AD_NUM_EVENTS_2P")) {
                    readAdNumEvents2p = Integer.parseInt(value);
                } else if (key.equals("BURACO_REAL_ANDROID_AD_NUM_EVENTS_4P")) {
                    readAdNumEvents4p = Integer.parseInt(value);
                }
            }
        }

        // Example: the stored date differs and the file has BURACO_REAL_ANDROID_AD_TIME=30 but no
        // 4P key; the refresh time becomes 30 and is saved, the 4P count keeps its value, and the
        // new date is saved.
        if (shouldUpdateParams) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences
                    (context).edit();

            if (readAdRefreshTimeInSeconds >= 0) {
                adRefreshTimeInSeconds = readAdRefreshTimeInSeconds;
                editor.putInt(AD_REFRESH_TIME_KEY, adRefreshTimeInSeconds);
            }
            if (readAdNumEvents2p >= 0) {
                adNumEvents2p = readAdNumEvents2p;
                editor.putInt(AD_NUM_EVENTS_2P_KEY, adNumEvents2p);
            }
            if (readAdNumEvents4p >= 0) {
                adNumEvents4p = readAdNumEvents4p;
                editor.putInt(AD_NUM_EVENTS_4P_KEY, adNumEvents4p);
            }

            editor.putString(LAST_FILE_MODIFICATION_DATE_KEY, lastModificationDate);
            // apply writes asynchronously, but the fields already hold the new values, so the
            // getters see them at once.
            editor.apply();
        }
    }

    public int getAdRefreshTimeInSeconds(){
        return adRefreshTimeInSeconds;
    }

    public int getAdNumEvents2p() {
        return adNumEvents2p;
    }

    public int getAdNumEvents4p() {
        return adNumEvents4p;
    }
}
