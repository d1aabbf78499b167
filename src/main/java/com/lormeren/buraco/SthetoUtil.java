package com.lormeren.buraco;

import android.app.Application;

public class SthetoUtil {

    /**
     * Does nothing, so callers may invoke it unconditionally at app start.
     */
    public static void enable(Application app) {
        // Stetho inspection is disabled in this build.
    }

}
