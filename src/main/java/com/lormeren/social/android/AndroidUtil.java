package com.lormeren.social.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The application's name (its label) and version code, as the social services report them.
 */
public class AndroidUtil {

    public static String getAppName(Context context) {
        // loadLabel falls back to the package name when the app has no label.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * 0 when the package cannot be read.
     */
    public static int getAppVersion(Context context) {
        try {
            // Reads this app's own package; flags 0 asks for no extra data.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The events broker sends this as a decimal string.
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
