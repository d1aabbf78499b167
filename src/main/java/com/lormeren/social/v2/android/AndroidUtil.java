package com.lormeren.social.v2.android;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Checks on the device the ticket lobby shares through.
 */
public class AndroidUtil {

    /**
     * Whether an app of that package name is installed.
     */
    public static boolean isAnInstalledPackage(Context context, String packageName) {
        try {
            // The flags are 0 because only existence matters. NameNotFoundException means the
            // package is not installed.
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
