package com.lormeren.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's default shared preferences. A key given as an int is a string
 * resource id: the preference is stored under that string, so the key text lives in the
 * resources (the prefkey_* strings) and not in the code.
 */
public class PreferencesUtil {

	/**
	 * Static helpers only.
	 */
	private PreferencesUtil() {
	}

	public static void savePreference(Context context, int keyResId, int value) {
		// apply writes to disk in the background, but a read in this process sees the new value at
		// once.
		getPreferences(context).edit().putInt(getKey(context, keyResId), value).apply();
	}

	public static void savePreference(Context context, int keyResId, boolean value) {
		getPreferences(context).edit().putBoolean(getKey(context, keyResId), value).apply();
	}

	/**
	 * String keys are used as given, not as resource ids. They match an int key only if the text
	 * is the same.
	 */
	public static void savePreference(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).apply();
	}

	public static int getIntPreference(Context context, int keyResId, int defaultValue) {
		// Throws ClassCastException if the key holds a value of another type.
		return getPreferences(context).getInt(getKey(context, keyResId), defaultValue);
	}

	public static boolean getBooleanPreference(Context context, int keyResId, boolean defaultValue) {
		return getPreferences(context).getBoolean(getKey(context, keyResId), defaultValue);
	}

	public static String getStringPreference(Context context, String key, String defaultValue) {
		return getPreferences(context).getString(key, defaultValue);
	}

	public static void removePreference(Context context, String key) {
		getPreferences(context).edit().remove(key).apply();
	}

	private static String getKey(Context context, int keyResId) {
		// An unknown resource id throws Resources.NotFoundException.
		return context.getString(keyResId);
	}

	private static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
}
