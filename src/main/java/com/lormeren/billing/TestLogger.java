/*
 * Sends each debug message both to Logcat and to the Crashlytics log.
 */
package com.lormeren.billing;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class TestLogger {

    public static void debug(String tag, String msg) {

        Log.d(tag,msg);
        Crashlytics.log(msg);
    }
}
