/*
 * Takes a one-time snapshot of device, location, install/referral and date details when it is
 * constructed, and exposes them through getters and debug strings. Device details come from
 * `Build`, the default display, the screen layout configuration and `NetworkUtil`. The country
 * comes from the telephony network and the locale from the resource configuration. Acquisition
 * values come from `InstallInfoUtil` and date values from `DateUtil` and the system clock.
 * `PackageBuilder.updateContext` copies these values into the package.
 */
package com.galrelio.bi.mobile_tracker.packageInfo;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.galrelio.bi.mobile_tracker.utils.DateUtil;
import com.galrelio.bi.mobile_tracker.utils.InstallInfoUtil;
import com.galrelio.bi.mobile_tracker.utils.NetworkUtil;
import com.galrelio.bi.mobile_tracker.utils.PersistentConfigUtil;

import java.util.Locale;

/**
 * Gathers information about the user device and stores it
 */
public class PackageContext {
    /**
     * Starting value for the acquisition fields; the constructor replaces it with whatever
     * `InstallInfoUtil` returns.
     */
    private static String UNKNOWN = "unknown";
    // Device info
    private String advertisingId = "";
    private String model = "";
    private String type = "";
    private String screenSize = "";
    private String os = "";
    private String osVersion = "";
    private String connectivity = "";
    // Location info
    private String countryCode = "";
    private String locale = "";
    // Acquisition info
    private String installTime = UNKNOWN;
    private String installTimestamp = UNKNOWN;
    private String referrerString = UNKNOWN;
    private String source = UNKNOWN;
    private String campaignId = UNKNOWN;
    // Date info
    private String lastUpdateTimestamp = "";
    private String lastUpdate = "";
    private String deviceTimezone = "";

    /**
     * All values are gathered once here and never refreshed, so a new instance is needed to pick
     * up new connectivity or a new time.
     */
    public PackageContext(Context context) {
        // Gathers the device info
        getDeviceInfo(context);

        // Gathers the location info
        getLocationInfo(context);

        // Gathers the acquisition info
        getAcquisitionInfo();

        // Gather the date info
        getDateInfo();
    }

    private void getDeviceInfo(Context context) {
        // Get the advertising ID
        advertisingId = PersistentConfigUtil.getAdvertisingID();

        // Get the device model and OS
        model = Build.MODEL;
        os = "android";
        osVersion = Build.VERSION.RELEASE;

        // Get the device screen size / resolution
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Width and height of the default display joined with "x", for example "1080x1920".
        screenSize = display.getWidth() + "x" + display.getHeight();

        // Get the device connection status
        connectivity = NetworkUtil.connectionAvailabilityAndType(context);

        // Get devices mode (phone or tablet)
        int screenSize = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
        if (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE) type = "tablet";
        else type = "phone";
    }

    private void getLocationInfo(Context context) {
        // Get the current locale
        Locale currentLocale = context.getResources().getConfiguration().locale;
        countryCode = "";

        // get the country from the network provider if needed
        Context applicationContext = context.getApplicationContext();
        // The telephony service is looked up through the passed context. If there is no service,
        // the country stays empty and the next step replaces it.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(applicationContext.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            countryCode = telephonyManager.getNetworkCountryIso().toString();
        }
        // An empty network country, which can happen with no service or no SIM network, becomes
        // the placeholder "ZZ", so the field is never sent empty.
        if (countryCode.equals("")) countryCode = "ZZ";

        // `Locale.toString` gives language and region joined by an underscore, for example
        // "en_US".
        locale = currentLocale.toString();
    }

    private void getAcquisitionInfo() {
        // get the install info
        installTime = InstallInfoUtil.getInstallTime();
        installTimestamp = InstallInfoUtil.getInstallTimestamp();

        // get the referral info
        referrerString = InstallInfoUtil.getReferrerString();
        source = InstallInfoUtil.getSource();
        campaignId = InstallInfoUtil.getCampaignId();
    }

    private void getDateInfo() {
        // get the device timezone
        deviceTimezone = "GMT" + DateUtil.getTimezone();

        // get the date and time of the package
        lastUpdate = DateUtil.getCurrentDateAndTime(DateUtil.getDeviceTimezone());

        // get the timestamp of the package
        lastUpdateTimestamp = System.currentTimeMillis() / 1000 + "";
    }

    public String getAdvertisingId() {return  advertisingId; }
    public String getModel() {return model;}
    public String getType() {return type;}
    public String getScreenSize() {return screenSize;}
    public String getOs() {return os;}
    public String getOsVersion() {return osVersion;}
    public String getConnectivity() {return connectivity;}
    public String getCountryCode() {return countryCode;}
    public String getLocale() {return locale;}
    public String getInstallTime() {return installTime;}
    public String getInstallTimestamp() {return installTimestamp;}
    public String getReferrerString() {return referrerString;}
    public String getSource() {return source;}
    public String getCampaignId() {return  campaignId;}
    public String getLastUpdateTime() {return lastUpdate;}
    public String getLastUpdateTimestamp() {return lastUpdateTimestamp;}
    public String getDeviceTimezone() {return deviceTimezone;}

    /**
     * Joins the four section strings with newlines into one block for debug logs.
     */
    public String printPackageContext() {
        return "PackageContext{\n" + printDeviceInfo() + "\n" + printLocationInfo() + "\n" + printAcquisitionInfo() + "\n" + printDateInfo() + "\n}";
    }
    public String printDeviceInfo() {
        return "DeviceInfo{advertisingId=" + advertisingId + ", " + "model=" + model + ", type=" + type + ", screenSize=" + screenSize + ", os=" + os + ", osVersion=" + osVersion + ", connectivity=" + connectivity + "}";
    }
    public String printLocationInfo() {
        return "LocationInfo{countryCode=" + countryCode + ", locale=" + locale + "}";
    }
    public String printAcquisitionInfo() {
        return "AcquisitionInfo{installTime=" + installTime + ", installTimestamp=" + installTimestamp + ", referrerString=" + referrerString + ", source=" + source + ", campaignId=" + campaignId + "}";
    }
    public String printDateInfo() {
        return "DateInfo{lastUpdate=" + lastUpdate + ", lastUpdateTimestamp=" + lastUpdateTimestamp + ", deviceTimezone=" + deviceTimezone + "}";
    }
}
