/*
 * Stand-in for the MobileAppTracking SDK (com.mobileapptracker, TUNE), which no registry serves.
 * Only the members the tree calls. Sessions and user data are accepted and dropped.
 */
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;

public class MobileAppTracker {
    private MobileAppTracker() {
    }

    public static synchronized MobileAppTracker init(Context context, String advertiserId, String conversionKey) {
        return new MobileAppTracker();
    }

    public void setAndroidId(String androidId) {
    }

    public void setExistingUser(boolean existing) {
    }

    public void setReferralSources(Activity activity) {
    }

    public void measureSession() {
    }
}
