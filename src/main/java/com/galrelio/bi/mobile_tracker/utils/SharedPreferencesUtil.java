/*
 * Single shared gateway to the app's default shared preferences. Reads go straight to the
 * preferences, while writes and removals are queued per key in two maps and drained one key at a
 * time by saveChanges, each with its own editor and apply(). setApplicationContext must be called
 * first; without a context, writes and removals are logged and dropped.
 */
package com.galrelio.bi.mobile_tracker.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SharedPreferencesUtil {
    private static SharedPreferencesUtil instance = null;

    private static String ADD_VALUE = "add_value";
    private static String REMOVE_VALUE = "remove_value";

    private Context ctx;

    /**
     * Last value given for each key. Entries stay after being written and are removed only when
     * their key is removed.
     */
    private HashMap<String, Object> properties = new HashMap<>();
    /**
     * Pending action per key. A later call for the same key replaces the earlier one, so only the
     * last action survives.
     */
    private HashMap<String, String> actions = new HashMap<>();

    public static SharedPreferencesUtil getInstance() {
        if (instance == null) {
            instance = new SharedPreferencesUtil();
        }

        return instance;
    }

    private SharedPreferencesUtil() {
    }

    public void setApplicationContext(Context ctx) {
        // Keeps the application context rather than the caller's, so a short-lived receiver or
        // activity context is not held.
        this.ctx = ctx.getApplicationContext();
    }

    public int getSavedIntegerValue(String key, int defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getInt(key, defaultValue);
    }

    public long getSavedLongValue(String key, long defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getLong(key, defaultValue);
    }

    public String getSavedStringValue(String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString(key, defaultValue);
    }

    public void removeFromSharedPreferences(String property) {
        if (ctx == null) {
            TrackerLogs.logMessage(TrackerLogs.ActionTag.ERROR_TAG, "Context not initialized, cannot access shared preferences without context");
            return;
        }

        actions.put(property, REMOVE_VALUE);
        // Draining starts only when this is the sole pending entry. When other entries are already
        // waiting, this call leaves its entry queued for the drain.
        if (actions.size() == 1) {
            saveChanges();
        }
    }

    public void saveToSharedPreferences(String property, Object value) {
        if (ctx == null) {
            TrackerLogs.logMessage(TrackerLogs.ActionTag.ERROR_TAG, "Context not initialized, cannot access shared preferences without context");
            return;
        }

        properties.put(property, value);
        actions.put(property, ADD_VALUE);

        if (actions.size() == 1) {
            saveChanges();
        }
    }

    private void saveChanges() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();

        Map.Entry nextAction = null;
        // Takes the first pending entry in HashMap order, not call order, and removes it before
        // writing so the queue shrinks on each pass.
        for (Iterator<Map.Entry<String, String>> it = actions.entrySet().iterator(); it.hasNext();) {
            nextAction = it.next();
            it.remove();
            break;
        }

        if (nextAction == null) {
            return;
        }

        String property = nextAction.getKey().toString();
        String action = nextAction.getValue().toString();
        Object value = properties.get(property);

        // A removal also forgets the cached value.
        if (action.equals(REMOVE_VALUE)) {
            editor.remove(property);
            properties.remove(property);
        }
        else if (action.equals(ADD_VALUE)) {
            // Only String, Integer and Long values are stored. Anything else, including null, is
            // logged and the key is left unchanged.
            if (value instanceof String) {
                editor.putString(property, value.toString());
            }
            else if (value instanceof Integer) {
                editor.putInt(property, (int) value);
            }
            else if (value instanceof Long) {
                editor.putLong(property, (long) value);
            }
            else {
                TrackerLogs.logMessage(TrackerLogs.ActionTag.ERROR_TAG, "Trying to save object of invalid type to the shared preferences");
            }
        }

        editor.apply();
        // Recurses until the queue is empty, one level per pending key.
        if (actions.entrySet().iterator().hasNext()) {
            saveChanges();
        }
    }
}
