/*
 * Lazily created singleton for the billing library that reports its name and version, gates debug
 * logging and offers small helpers for the app version, device country and current time. The
 * logger is bound to the library name when the single instance is built, and log() stays silent
 * until setLogEnabled(true) has been called on that instance.
 */
package com.lormeren.billing.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.format.DateFormat;

import com.lormeren.logger.Logger;

import java.util.Date;
import java.util.Locale;

public class BillingInformationHelper {

    // single class
    private static BillingInformationHelper instance;

    /**
     * Builds the instance on the first call and returns the same object on every later call.
     */
    public static BillingInformationHelper instance() {
        if (instance == null) {
            instance = new BillingInformationHelper();
        }
        return instance;
    }

    // lib information
    public static String getLibName() {
        return "com.lormeren.billing";
    }

    public static String getLibVersion() {
        return "1.3.3";
    }

    // log stuff
    private boolean logEnabled = false;
    private Logger logger;

    private BillingInformationHelper() {
        logger = Logger.getLogger(BillingInformationHelper.getLibName());
    }

    public void log(String message) {
        if (logEnabled)
            logger.debugForced(message);
    }

    public void setLogEnabled(boolean enabled) {
        this.logEnabled = enabled;
    }

    // utils that might be helpful on some methods
    public String getAppVersion(Context context) {
        // Stays empty when the package lookup fails, so callers get "" rather than null in that
        // case.
        String version = "";
        try {
            PackageInfo info;
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public String getCountry() {
        Locale locale = Locale.getDefault();
        return locale.getCountry();
    }

    /**
     * @return current local date/time formatted with the pattern dd.MM.YY HH:mm:ss
     */
    public String today() {
        // Formats the current time using the device's default locale and time zone.
        CharSequence currentDate = DateFormat.format("dd.MM.YY HH:mm:ss", new Date(System.currentTimeMillis()));
        return currentDate.toString();
    }

}
