/*
 * Holds library-wide helpers behind one lazily created shared instance: a log sink that always
 * forwards to SCLogger and, when enabled, also to a Logger, plus lookups for the app version, the
 * device country and a formatted current timestamp.
 */
package com.lormeren.smartads.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.format.DateFormat;

import com.lormeren.logger.Logger;
import com.lormeren.smartconsole.SCLogger;

import java.util.Date;
import java.util.Locale;

public class SmartAdsInformationHelper {
    private static SmartAdsInformationHelper instance;
    /**
     * Off until setLogEnabled(true); it gates only the Logger output, never the SCLogger forward
     * in log.
     */
    private boolean logEnabled = false;
    private Logger logger = Logger.getLogger(getLibName());

    /**
     * Created on the first call; every later call returns that same object.
     */
    public static SmartAdsInformationHelper instance() {
        if (instance == null) {
            instance = new SmartAdsInformationHelper();
        }
        return instance;
    }

    public static String getLibName() {
        return "com.lormeren.smartads";
    }

    public static String getLibVersion() {
        return "1.7.6" + "." + "NO-SUPERSONIC-DEPENDENCIES";
    }

    public void log(String content) {
        if (logEnabled) {
            logger.debugForced(content);
        }
        SCLogger.instance().log(getLibName(), content);
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    /**
     * Returns the versionName from the package manager, or the empty default when the lookup
     * throws NameNotFoundException, whose stack trace is printed.
     */
    public String getAppVersion(Context context) {
        String version = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public String today() {
        return DateFormat.format("dd.MM.YY HH:mm:ss", new Date(System.currentTimeMillis())).toString();
    }
}
