/*
 * Records the library, rules and per-ad state as Crashlytics custom string keys so crash reports
 * carry that context. Every public setter takes the Crashlytics instance's monitor, runs the
 * one-time setup, and writes only when setup succeeded. Setup creates the shared per-ad table,
 * seeds the ad key with an empty JSON object and fetches the advertising ID on a background task
 * to set it as the Crashlytics user identifier. The Keys and States constants name the custom keys
 * and the state strings that can be passed as values.
 */
package com.lormeren.smartads.helper;

import android.content.Context;
import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Dictionary;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartAdsState {
    /**
     * Maps each ad identifier to a JSONObject holding that ad's latest type, network, tag and
     * state; it stays null until setupIfNeeded runs, and its being non-null is what marks setup as
     * done.
     */
    static Dictionary<String, Object> adInfo;
    private static boolean isInitialized = false;


    public class Keys {
        public static final String SMART_ADS_AD_STATE_KEY = "SmartAds_AdsState";
        public static final String SMART_ADS_LIBRARY_STATE_KEY = "SmartAds_LibraryState";
        public static final String SMART_ADS_RULES_STATE_KEY = "SmartAds_RulesState";
    }

    public class States {
        public static final String CREATING_AD = "creating_ad";
        public static final String INITIALIZING = "initializing";
        public static final String INITIALIZED = "initialized";
        public static final String LOADING_MODEL = "loading_model";
        public static final String MODEL_LOADED = "model_loaded";
        public static final String JSON_LOADED_FROM_INTRANET = "loaded_from_intranet";
        public static final String USING_CACHED_JSON = "cached_configuration";
        public static final String USING_DEFAULT_CONFIGURATION = "default_configuration";
        public static final String READY = "ready";
        public static final String ADS_REMOVED = "ads_removed";
        public static final String REMOVE_ADS_PURCHASED = "remove_ads_purchased";

        public static final String LOADING_AD = "loading_ad";
        public static final String AD_CREATED = "ad_created";
        public static final String AD_RECEIVED = "ad_received";
        public static final String FAILED_TO_RECEIVE = "ad_failed_to_receive";
        public static final String AD_CLICKED_LEAVING_APPLICATION = "ad_clicked_leaving_application";
        public static final String AD_BEING_DESTROYED = "ad_being_destroyed";
        public static final String AD_DESTROYED = "ad_destroyed";

        public static final String INTERSTITIAL_BEING_PRESENTED = "interstitial_being_presented";
        public static final String INTERSTITIAL_PRESENTED = "interstitial_presented";
        public static final String INTERSTITIAL_BEING_DISMISSED = "interstitial_being_dismissed";
        public static final String INTERSTITIAL_DISMISSED = "interstitial_dismissed";

        public static final String BANNER_PRESENTING_MODAL = "banner_presenting_modal";
        public static final String BANNER_DISMISSING_MODAL = "banner_dismissing_modal";
        public static final String BANNER_DISMISSED_MODAL = "banner_dismissed_modal";
        public static final String BANNER_CHANGING_ROOT_VIEW_CONTROLLER = "banner_changing_rootviewcontroller";
        public static final String BANNER_CHANGING_POSITION = "banner_changing_position";
    }

    public static void setupIfNeeded(final Context ctx) {
        // Locks the same monitor as the setters; Java monitors are re-entrant, so the setters can
        // call this while already holding it.
        synchronized (Crashlytics.getInstance()) {
            if (adInfo == null) {
                // Assigned before the try, so if anything below throws, later calls skip setup
                // entirely and isInitialized stays false, leaving every setter a no-op.
                adInfo = new Hashtable<>();
                try {
                    Crashlytics.setString(Keys.SMART_ADS_AD_STATE_KEY, "{}");
                    // The advertising ID lookup blocks, so it runs on AsyncTask's background
                    // executor; its failure is reported to Crashlytics and does not change
                    // isInitialized, which is set without waiting for the lookup.
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(ctx.getApplicationContext());
                                Crashlytics.setUserIdentifier(idInfo.getId());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                Crashlytics.logException(ex);
                            }
                        }
                    });
                    isInitialized = true;

                } catch (Exception ex) {
                    isInitialized = false;
                }
            }
        }
    }

    public static void setLibStateOnCrashlytics(final Context ctx, final String value) {
        synchronized (Crashlytics.getInstance()) {
            setupIfNeeded(ctx);
            if(isInitialized) {
                Crashlytics.setString(Keys.SMART_ADS_LIBRARY_STATE_KEY, value);
            }
        }
    }

    public static void setRulesConfigurationStateOnCrashlytics(final Context ctx, final String value) {
        synchronized (Crashlytics.getInstance()) {
            setupIfNeeded(ctx);
            if(isInitialized) {
                Crashlytics.setString(Keys.SMART_ADS_RULES_STATE_KEY, value);
            }
        }
    }

    /**
     * Does nothing when adIdentifier is null. Otherwise the ad's JSONObject is created on first
     * use and its four fields overwritten on each call; the Crashlytics ad key then holds only
     * that ad's object, so with two ads whichever was updated last is what a crash report shows,
     * such as {"ad_type":"banner","adNetwork":"mopub","tag":"t","state":"ad_received"}.
     */
    public static void setAdStateOnCrashlytics(final Context ctx, final String value, final String adType, final String adNetwork, final String tag, final String adIdentifier) {
        synchronized (Crashlytics.getInstance()) {
            setupIfNeeded(ctx);
            if(isInitialized) {


                if (adIdentifier != null) {
                    if (adInfo.get(adIdentifier) == null) {
                        adInfo.put(adIdentifier, new JSONObject());
                    }
                    try {
                        JSONObject sub = (JSONObject) adInfo.get(adIdentifier);
                        // In org.json, putting a null value removes that field, so a null adType,
                        // adNetwork or tag drops it from the JSON instead of storing null.
                        sub.put("ad_type", adType);
                        sub.put("adNetwork", adNetwork);
                        sub.put("tag", tag);
                        sub.put("state", value);

                        Crashlytics.setString(Keys.SMART_ADS_AD_STATE_KEY, sub.toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                }

            }
        }
    }

}
