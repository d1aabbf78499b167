package br.com.lormeren.ln.repo;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the library's values in the app's default shared preferences.
 */
public class PreferencesUtil {

    public static void savePreference(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static String getStringPreference(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static void removePreference(Context context, String key) {
        getPreferences(context).edit().remove(key).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
