/*
 * Stores an auth token, a web auth token and a user id as strings in the app's default
 * SharedPreferences, under the keys below. Each getter reads the stored value every time and
 * returns null when its key is absent.
 */
package com.galrelio.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class CachedUserCredentials {
	private static final String CACHED_GALRELIO_USER_ID = "CACHED_GALRELIO_USER_ID";
	private static final String CACHED_WEB_AUTH_TOKEN = "CACHED_WEB_AUTH_TOKEN";
	private static final String CACHED_AUTH_TOKEN = "CACHED_AUTH_TOKEN";

	private Context context;

	public CachedUserCredentials(final Context context) {
		this.context = context;
	}

	public String getWebAuthToken() {
		return getPreference(CACHED_WEB_AUTH_TOKEN);
	}

	public String getAuthToken() {
		return getPreference(CACHED_AUTH_TOKEN);
	}

	public String getGalrelioUserId() {
		return getPreference(CACHED_GALRELIO_USER_ID);
	}

	/**
	 * Writes all three values through one editor and a single apply(), so they are committed
	 * together. apply() updates memory at once and writes to disk in the background.
	 */
	public void saveCredentials(String authToken, String webAuthToken, String galrelioUserId) {
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		edit.putString(CACHED_AUTH_TOKEN, authToken);
		edit.putString(CACHED_WEB_AUTH_TOKEN, webAuthToken);
		edit.putString(CACHED_GALRELIO_USER_ID, galrelioUserId);
		edit.apply();
	}

	public void clear() {
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		edit.remove(CACHED_WEB_AUTH_TOKEN);
		edit.remove(CACHED_AUTH_TOKEN);
		edit.remove(CACHED_GALRELIO_USER_ID);
		edit.apply();
	}

	private String getPreference(final String key) {
		return getSharedPreferences().getString(key, null);
	}

	private SharedPreferences getSharedPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
}
