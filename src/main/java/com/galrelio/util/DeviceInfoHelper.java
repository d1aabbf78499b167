package com.galrelio.util;

import android.content.Context;
import android.os.PowerManager;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.lormeren.util.Logger;

/**
 * Identifiers of the device, read once by init at application start, and the power-save state.
 */
public class DeviceInfoHelper {

    private static final String TAG = "DeviceInfoHelper";

    private static String deviceIdentifier = "";
    private static String advertisementId = "";

    private DeviceInfoHelper() {
    }

    /**
     * Reads the Android id at once. The advertising id lookup blocks, so it runs on its own thread,
     * and getAdvertisementId answers an empty string until it has finished.
     */
    public static void init(Context context) {
        // The thread keeps only the application context, so no activity is held while the lookup
        // blocks.
        final Context appContext = context.getApplicationContext();

        String androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can come back null; the identifier then stays empty.
        if (androidId != null) {
            deviceIdentifier = androidId;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
                    if (adInfo != null && adInfo.getId() != null) {
                        // Set only on success with a non-null id; a failed lookup leaves it empty
                        // until init runs again.
                        advertisementId = adInfo.getId();
                    }
                } catch (Exception e) {
                    // Any failure, such as Google Play services being missing, is only logged.
                    Logger.log(TAG, "Could not read the advertising id: " + e.getMessage());
                }
            }
        }).start();
    }

    public static String getDeviceIndentifier() {
        return deviceIdentifier;
    }

    public static String getAdvertisementId() {
        return advertisementId;
    }

    /**
     * True when the system battery saver is on. The menus then skip their animations and run what
     * follows them at once.
     */
    public static boolean isPowerSaveModeEnabled(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing power service counts as saver off, so the menus animate.
        return powerManager != null && powerManager.isPowerSaveMode();
    }
}
