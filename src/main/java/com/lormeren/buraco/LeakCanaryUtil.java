package com.lormeren.buraco;

import android.app.Application;

public class LeakCanaryUtil {

    /**
     * Does nothing, so callers may invoke it unconditionally at app start.
     */
    public static void enable(Application app) {
        // Leak detection is disabled in this build.
    }

}
