/*
 * Builds "marketing" category events for ad impressions and ad clicks, recording network, format,
 * tag, placement, resolution and screen name. Its public key constants serve both as property keys
 * and as the extra names MarketingBroadcastReceiver reads. All six are protected, so
 * addEventProperty cannot replace them after construction.
 */
package com.galrelio.bi.mobile_tracker.events;

public class MarketingEvent extends TrackerEvents {

    private static String MARKETING = "marketing";
    public static String AD_NETWORK = "adNetwork";
    public static String AD_FORMAT = "adFormat";
    public static String AD_PLACEMENT = "adPlacement";
    public static String RESOLUTION = "resolution";
    public static String SCREEN_NAME = "screenName";
    public static String TAG = "tag";

    public MarketingEvent(EventName name,
                          String adNetwork,
                          String format,
                          String tag,
                          String placement,
                          String resolution,
                          String screenName) {
        this.category = MARKETING;
        this.name = name.value;

        // Protection is declared before the setters run, but setKeyValue ignores it, so the
        // constructor and public setters still write these keys; null arguments are stored as null
        // values.
        this.protectedKeys = new String[]{AD_NETWORK, AD_FORMAT, TAG, AD_PLACEMENT, RESOLUTION, SCREEN_NAME};

        setAdNetwork(adNetwork);
        setAdFormat(format);
        setTag(tag);
        setAdPlacement(placement);
        setResolution(resolution);
        setScreenName(screenName);
    }

    public void setAdNetwork(String adNetwork) {
        setKeyValue(AD_NETWORK, adNetwork);
    }

    public void setAdFormat(String format) {
        setKeyValue(AD_FORMAT, format);
    }

    public void setTag(String tag) {
        setKeyValue(TAG, tag);
    }

    public void setAdPlacement(String placement) {
        setKeyValue(AD_PLACEMENT, placement);
    }

    public void setResolution(String resolution) {
        setKeyValue(RESOLUTION, resolution);
    }

    public void setScreenName(String screenName) {
        setKeyValue(SCREEN_NAME, screenName);
    }

    public enum EventName {
        AD_IMPRESSION("adImpression"),
        AD_CLICK("adClick");

        /**
         * The receiver compares incoming eventType strings against this public field.
         */
        public String value;

        EventName(String value) {
            this.value = value;
        }
    }
}
