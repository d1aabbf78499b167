/*
 * Sends each named event to both Firebase Analytics and Answers at once. sendCustomEvent converts
 * the same value map twice: into a Bundle for Firebase and into a CustomEvent for Answers. It uses
 * two type-switch helpers that do not accept the same set of types. getInstance builds a single
 * shared sender lazily.
 */
package com.lormeren.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;

public class AnalyticsEventSender {

    private final String TAG = "AnalyticsEventSender";

    private static AnalyticsEventSender instance;
    private FirebaseAnalytics firebaseAnalytics;
    private Answers answersAnalytics;

    private AnalyticsEventSender(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        answersAnalytics = Answers.getInstance();
    }

    /**
     * The context is used only on the first call; later calls return the existing sender and
     * ignore their argument.
     */
    public static AnalyticsEventSender getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsEventSender(context);
        }

        return instance;
    }

    /**
     * A null map throws NullPointerException at keySet inside the first helper, before anything is
     * logged. An empty map sends the event with no parameters to both backends.
     */
    public void sendCustomEvent(String eventName, HashMap<String, Object> values) {
        Bundle bundle = createEventObject(values);
        firebaseAnalytics.logEvent(eventName, bundle);

        CustomEvent customEvent = createEventObject(eventName, values);
        answersAnalytics.logCustom(customEvent);
    }

    public void sendCustomEvent(String eventName) {
        firebaseAnalytics.logEvent(eventName, new Bundle());
        answersAnalytics.logCustom(new CustomEvent(eventName));
    }

    /**
     * Types are checked one at a time and are disjoint, so at most one branch matches per key;
     * e.g. {"points": 120, "won": true} yields putInt("points", 120) and putBoolean("won", true).
     */
    private Bundle createEventObject(HashMap<String, Object> values) {
        Bundle bundle = new Bundle();

        for (String key : values.keySet()) {
            Object value = values.get(key);

            if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Float) {
                bundle.putFloat(key, (Float) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (Double) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Character) {
                bundle.putChar(key, (Character) value);
            } else {
                // Any other type reaches this branch, and so does a null value because instanceof
                // is false for null; the key then gets no Bundle entry.
                Log.w(TAG, "Invalid value type for \""+ value +"\" value on " + bundle.toString() + " Bundle. Sending it as String.");
            }
        }

        return bundle;
    }

    /**
     * putCustomAttribute here takes a String or a Number, so Boolean becomes the text "true" or
     * "false" while the four numeric types pass as Number. Character, unlike in the Bundle helper,
     * falls to the warning branch and is left out.
     */
    private CustomEvent createEventObject(String eventName, HashMap<String, Object> values) {
        CustomEvent customEvent = new CustomEvent(eventName);

        for (String key : values.keySet()) {
            Object value = values.get(key);

            if (value instanceof String) {
                customEvent.putCustomAttribute(key, (String) value);
            } else if (value instanceof Integer) {
                customEvent.putCustomAttribute(key, (Number) value);
            } else if (value instanceof Float) {
                customEvent.putCustomAttribute(key, (Number) value);
            } else if (value instanceof Boolean) {
                customEvent.putCustomAttribute(key, String.valueOf(value));
            } else if (value instanceof Double) {
                customEvent.putCustomAttribute(key, (Number) value);
            } else if (value instanceof Long) {
                customEvent.putCustomAttribute(key, (Number) value);
            } else {
                Log.w(TAG, "Invalid value type for " + eventName + " event. Sending it as String.");
            }
        }

        return customEvent;
    }
}
