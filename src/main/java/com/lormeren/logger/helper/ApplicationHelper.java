/*
 * Maps the app's debuggable flag to a BuildMode: debuggable builds give BUILD_MODE_DEBUG and all
 * others BUILD_MODE_RELEASE, so the unknown value is never returned.
 */
package com.lormeren.logger.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class ApplicationHelper {

    private static boolean isDebuggable(Context ctx) {
        return (0 != (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

    public static BuildMode releaseMode(Context ctx) {
        BuildMode buildMode = BuildMode.BUILD_MODE_UNKOWN;
        if (isDebuggable(ctx)) {
            buildMode = BuildMode.BUILD_MODE_DEBUG;
        } else {
            buildMode = BuildMode.BUILD_MODE_RELEASE;
        }
        return buildMode;
    }

}
