package com.galrelio.bi.mobile_tracker.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Describes the device's connection for the package context.
 */
public class NetworkUtil {
    private static String NOT_CONNECTED = "not_connected";
    private static String WIFI = "wifi";
    private static String MOBILE = "mobile";

    /**
     * Returns "not_connected" when there is no usable network, "mobile" for a cellular connection,
     * "wifi" for any other connected type.
     */
    public static String connectionAvailabilityAndType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;

        if (activeNetwork == null || !activeNetwork.isConnectedOrConnecting()) return NOT_CONNECTED;
        if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) return MOBILE;
        return WIFI;
    }
}
