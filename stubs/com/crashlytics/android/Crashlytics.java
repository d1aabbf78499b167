/*
 * Stand-in for Crashlytics (Fabric, com.crashlytics.sdk.android:crashlytics), which no registry
 * serves. Only the members the tree calls. Crash reports, logs and keys are accepted and dropped.
 */
package com.crashlytics.android;

public class Crashlytics {
    private static final Crashlytics INSTANCE = new Crashlytics();

    private Crashlytics() {
    }

    public static Crashlytics getInstance() {
        return INSTANCE;
    }

    public static void setString(String key, String value) {
    }

    public static void setUserIdentifier(String identifier) {
    }

    public static void logException(Throwable throwable) {
    }

    public static void log(String message) {
    }

    public static void log(int priority, String tag, String message) {
    }
}
