/*
 * Sets up the AdColony SDK from string resources and forwards the activity's resume and pause to
 * it once setup has succeeded. The constructor picks the debug or release app and zone resource
 * pair based on the app's debug mode. When both resources exist, it hands them to setConfig. The
 * configured flag and the zone ids are static, so a successful setup through any instance or a
 * direct setConfig call enables resume and pause on every instance.
 */
package com.lormeren.mediation.networks;

import android.app.Activity;

import com.lormeren.logger.Logger;
import com.lormeren.mediation.helper.MediationInformationHelper;
import com.jirbo.adcolony.AdColony;

public class AdColonyMediation {

    private Activity activity;
    /**
     * Shared by all instances and set only by setConfig; it is never reset.
     */
    private static boolean configured = false;
    public static String[] zoneIds;

    public  AdColonyMediation(Activity activity) {
        this.activity = activity;

        // getIdentifier returns 0 when no string resource has that name, and the check below
        // relies on this.
        int appDebugId = activity.getResources().getIdentifier("AD_COLONY_APP_ID_DEBUG", "string", activity.getPackageName());
        int zoneDebugId = activity.getResources().getIdentifier("AD_COLONY_ZONE_ID_DEBUG", "string", activity.getPackageName());
        int appId = activity.getResources().getIdentifier("AD_COLONY_APP_ID", "string", activity.getPackageName());
        int zoneId = activity.getResources().getIdentifier("AD_COLONY_ZONE_ID", "string", activity.getPackageName());

        int usedAppId , usedZoneId;
        if (Logger.isApplicationInDebugMode(activity)) {
            usedAppId = appDebugId;
            usedZoneId = zoneDebugId;
            MediationInformationHelper.instance().log(String.format("(%s) using debug APP_ID and ZONE_ID", this.getClass().getName()));
        } else {
            usedAppId = appId;
            usedZoneId = zoneId;
            MediationInformationHelper.instance().log(String.format("(%s) using release APP_ID and ZONE_ID", this.getClass().getName()));
        }

        // Both ids of the chosen pair must exist. For example, a release build that defines only
        // the debug strings logs the warning and stays unconfigured.
        if (usedAppId != 0 && usedZoneId != 0) {
            setConfig(activity, "version:1.0,store:google", activity.getResources().getString(usedAppId), activity.getResources().getString(usedZoneId));
            MediationInformationHelper.instance().log(String.format("(%s) successfully configured!", this.getClass().getName()));
        } else {
            MediationInformationHelper.instance().log(String.format("(%s) AD_COLONY_APP_ID[_DEBUG] and AD_COLONY_ZONE_ID[_DEBUG] strings not set. Setup keys properly for AdColony mediation sdk to work.", this.getClass().getName()));
        }
    }

    /**
     * Static so it can also be called without a constructor, for example with several zone ids. It
     * records them and marks the SDK as configured after AdColony.configure returns.
     */
    public static void setConfig(Activity activity, String options, String appId, String... zoneIds) {
        AdColony.configure(activity, options, appId, zoneIds);
        AdColonyMediation.zoneIds = zoneIds;
        if (zoneIds != null)
        for (String zoneId: AdColonyMediation.zoneIds) {
        }
        configured = true;
    }

    /**
     * Does nothing until configuration has succeeded, so an unconfigured SDK is never resumed or
     * paused.
     */
    public void resume() {
        if (configured) {
            AdColony.resume(activity);
        }
    }

    public void pause() {
        if (configured) {
            AdColony.pause();
        }
    }

    public void destroy() {
    }
}
