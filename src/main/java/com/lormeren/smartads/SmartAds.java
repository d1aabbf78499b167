/*
 * Wraps the shared AdManager so the game can show banners, medium rectangles and
 * match-start/match-end interstitials, gated by a remote-ad removal purchase, remote attributes
 * and a count of finished matches. The constructor checks Google Play Services, creates the
 * AdManager singleton and starts it unless ads were removed. resume (or onActivityResult)
 * registers for AdManager events, and pause unregisters them. Events are handed to the UI thread,
 * and "kadsReady" loads the remote thresholds and replays any medium-rectangle preload requested
 * too early. The gating flags and counters are static, so every instance shares them.
 */
package com.lormeren.smartads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.lormeren.billing.BillingManager;
import com.lormeren.logger.Logger;
import com.lormeren.smartads.adremote.Attribute;
import com.lormeren.smartads.helper.SmartAdsInformationHelper;
import com.lormeren.smartads.helper.SmartAdsState;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartAds implements AdManagerEvents.AdManagerEventsListener {

    /**
     * Being static, these values outlive any one SmartAds instance and are shared by all of them.
     * Only the activity and the AdManager reference belong to each instance.
     */
    private static boolean initialized = false;
    private static boolean eventsRegistered = false;
    private static boolean receivedBannerMetrics = false;
    private static boolean shouldHideBanner = false;
    private static boolean shouldPreloadMediumRect = false;
    /**
     * Holds the forceLoad argument of a preloadMediumRect call made before "kadsReady", so
     * onAdsReady can replay it with the same value.
     */
    private static boolean forceLoadMR = false;
    /**
     * Default threshold of finished matches. It is replaced by the "events_to_enable_fullscreen"
     * remote attribute when the ads become ready.
     */
    private static int eventsToEnableFullscreen = 10;
    /**
     * When true, medium rectangles are allowed only below the match threshold, and start/end
     * interstitials only at or above it. When false, both kinds are allowed whatever the count.
     */
    private static boolean enableFullscreenAndDisableMediumRect = false;
    private static boolean startMatchAvailable = false;
    private static boolean endMatchAvailable = false;
    /**
     * Incremented by dealEndGame and reset to 0 by every start/end interstitial request that
     * passes its gate.
     */
    private static int currentNumberOfMatches = 0;
    /**
     * Blocks the four show*Match methods and registerEventAndTryToShow only. It does not change
     * AdManager's in-game interstitial setting.
     */
    private static boolean interstitialDisabled = false;

    /**
     * Static and created only while null, so at most one update dialog exists at a time across
     * calls.
     */
    private static Dialog googlePlayServicesUpdateDialog = null;

    private AdManager adManager;
    private Activity currentActivity;

    /**
     * Returns true only when Play Services report SUCCESS. A null activity returns false with
     * nothing logged or shown. Both non-null branches record availability and the client library
     * version code as JSON in the crash-reporting state before deciding what to do.
     */
    protected static boolean checkGooglePlayServicesAvailable(final Activity currentActivity ) {
        boolean available = false;

        if ( currentActivity != null ) {
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            final int result = googleApiAvailability.isGooglePlayServicesAvailable( currentActivity );

            if ( result == ConnectionResult.SUCCESS ) {
                SmartAdsInformationHelper.instance().log(String.format("(%s) GooglePlayServices OK!", SmartAds.class.getName()));

                try {
                    // A JSONException here is only printed, so the availability result does not
                    // depend on the state being recorded.
                    JSONObject obj = new JSONObject();
                    obj.put("google_play_services_available", true);
                    obj.put("google_play_services_version", GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);

                    SmartAdsState.setLibStateOnCrashlytics(currentActivity, obj.toString());
                }
                catch (JSONException ex) {
                    ex.printStackTrace();
                }

                available = true;
            }
            else
            {
                SmartAdsInformationHelper.instance().log(String.format("(%s) GooglePlayServices NEEDS UPDATE!", SmartAds.class.getName()));

                try {
                    JSONObject obj = new JSONObject();
                    obj.put("google_play_services_available", false);
                    obj.put("google_play_services_version", GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);

                    SmartAdsState.setLibStateOnCrashlytics(currentActivity, obj.toString());
                }
                catch (JSONException ex) {
                    ex.printStackTrace();
                }

                // The check may run off the UI thread, so the dialog is built and shown on the
                // activity's UI thread.
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ( googlePlayServicesUpdateDialog == null ) {
                            googlePlayServicesUpdateDialog = GoogleApiAvailability.getInstance().getErrorDialog( currentActivity, result, 1);
                            googlePlayServicesUpdateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // Dismissing the update dialog in any way ends the process, so
                                    // the app never continues without a usable Play Services.
                                    googlePlayServicesUpdateDialog = null;
                                    System.runFinalization();
                                    System.exit(0);
                                }
                            } );
                            googlePlayServicesUpdateDialog.show();
                        }
                    }
                });
            }
        }

        return available;
    }

    /**
     * The AdManager singleton must be created before instance() is read. Listeners are not
     * registered here, so events arrive only after resume or onActivityResult has been called.
     */
    public SmartAds(Activity curr) {
        currentActivity = curr;

        Logger.create(curr, SmartAdsInformationHelper.getLibName());
        // The result is ignored, so construction goes on even when Play Services are missing and
        // the update dialog is pending.
        checkGooglePlayServicesAvailable( currentActivity );

        AdManager.createInstance(curr);
        adManager = AdManager.instance();
        if (!isRemoveAdsPurchased())
            adManager.start();
    }

    private void registerEvents() {
        // The static guard makes repeated resume calls register only once. Another instance
        // calling this while the flag is set registers nothing for itself.
        if (!eventsRegistered) {
            eventsRegistered = true;
            AdManagerEvents.registerListener(this, "kadsReady");
            AdManagerEvents.registerListener(this, "konBannerMetrics");
            AdManagerEvents.registerListener(this, "kadsRemoved");
            AdManagerEvents.registerListener(this, "kadsRestored");
            AdManagerEvents.registerListener(this, "konDismissScreen");
            AdManagerEvents.registerListener(this, "konReadyToPresent");
            AdManagerEvents.registerListener(this, "konFailedToReceiveAd");
            AdManagerEvents.registerListener(this, "konReceiveAd");
        }
    }

    private void unregisterEvents() {
        if (eventsRegistered) {
            eventsRegistered = false;
            AdManagerEvents.unregisterListener(this, "kadsReady");
            AdManagerEvents.unregisterListener(this, "konBannerMetrics");
            AdManagerEvents.unregisterListener(this, "kadsRemoved");
            AdManagerEvents.unregisterListener(this, "kadsRestored");
            AdManagerEvents.unregisterListener(this, "konDismissScreen");
            AdManagerEvents.unregisterListener(this, "konReadyToPresent");
            AdManagerEvents.unregisterListener(this, "konFailedToReceiveAd");
            AdManagerEvents.unregisterListener(this, "konReceiveAd");
        }
    }

    /**
     * Runs on whichever thread posts the event. The handlers run later on the UI thread because
     * they change ad views. Unknown event names fall through and are ignored.
     */
    @Override
    public void onPostedEvent(final String eventName, final HashMap<String, Object> userInfo) {
        SmartAdsInformationHelper.instance().log(String.format("(%s) onPostedEvent, currentActivity class (%s)", this.getClass().getName(), currentActivity.getLocalClassName()));

        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                switch (eventName) {
                    case "kadsReady": onAdsReady(); break;
                    case "konBannerMetrics": onBannerMetrics(userInfo); break;
                    case "kadsRemoved": onAdsRemoved(); break;
                    case "kadsRestored": onAdsRestored(); break;
                    case "konDismissScreen": onDismissScreen(userInfo); break;
                    case "konReadyToPresent": onReadyToPresent(userInfo); break;
                    case "konFailedToReceiveAd": onFailedToReceiveAd(userInfo); break;
                    case "konReceiveAd": onReceiveAd(userInfo); break;
                    default: break;
                }
            }
        });
    }

    /**
     * Sets initialized, which preloadMediumRect checks. The threshold step runs before the flag
     * attribute is read, so its medium-rectangle destroy check uses the flag's previous value. The
     * second step repeats the check with the new value. A preload deferred before this point is
     * replayed last.
     */
    private void onAdsReady() {
        initialized = true;

        // With ads removed, the banner is treated as measured at once, so the later show/hide
        // calls are not held back waiting for metrics.
        if (adManager.removeAdsPurchased()) {
            receivedBannerMetrics = true;
        }

        setMinEventsToShowFullscreen();
        setEnabledFullscreenAndDisableMediumRect();

        if (shouldPreloadMediumRect)
            preloadMediumRect(forceLoadMR);
    }

    /**
     * Only the first metrics event from a SmartBanner is used. It applies the hide state that
     * disableBanner, enableBanner or setBannerHidden recorded while the banner was not yet ready.
     * Events from other ad types are ignored and leave the flag unset. userInfo must hold a
     * non-null SmartAd under "ad".
     */
    private void onBannerMetrics(HashMap<String, Object> userInfo) {
        if (!receivedBannerMetrics) {
            SmartAd ad = (SmartAd) userInfo.get("ad");
            if (ad.getClass() == SmartBanner.class) {
                receivedBannerMetrics = true;
                SmartAdsInformationHelper.instance().log(String.format("(%s) onBannerMetrics", this.getClass().getName() ));

                setBannerHidden(shouldHideBanner);
            }
        }
    }

    /**
     * Tracks whether each single-player match interstitial has loaded. Other identifiers leave
     * both flags unchanged, and a failure event clears the matching flag.
     */
    private void onReceiveAd(HashMap<String, Object> userInfo) {
        SmartAd ad = (SmartAd) userInfo.get("ad");

        if (ad.identifier.equals("SINGLE_PLAYER_FULL_MATCHSTART"))
            startMatchAvailable = true;
        else
        if (ad.identifier.equals("SINGLE_PLAYER_FULL_MATCHEND"))
            endMatchAvailable = true;
    }

    private void onFailedToReceiveAd(HashMap<String, Object> userInfo) {
        SmartAd ad = (SmartAd) userInfo.get("ad");

        if (ad.identifier.equals("SINGLE_PLAYER_FULL_MATCHSTART"))
            startMatchAvailable = false;
        else
        if (ad.identifier.equals("SINGLE_PLAYER_FULL_MATCHEND"))
            endMatchAvailable = false;
    }

    /**
     * "willShow" must be present, because unboxing a null Boolean throws. A refused presentation
     * is only logged.
     */
    private void onReadyToPresent(HashMap<String, Object> userInfo) {
        boolean willShow = (Boolean) userInfo.get("willShow");
        SmartAd ad = (SmartAd) userInfo.get("ad");

        if (!willShow) {
            if (ad.identifier.equals("SINGLE_PLAYER_FULL_MATCHSTART"))
                SmartAdsInformationHelper.instance().log(String.format("(%s) will not show SINGLE_PLAYER_FULL_MATCHSTART", this.getClass().getName() ));
            else if (ad.identifier.equals("SINGLE_PLAYER_FULL_MATCHEND"))
                SmartAdsInformationHelper.instance().log(String.format("(%s) will not show SINGLE_PLAYER_FULL_MATCHEND", this.getClass().getName() ));
        }
    }

    private void onDismissScreen(HashMap<String, Object> userInfo) {
        SmartAd ad = (SmartAd) userInfo.get("ad");

        if (ad.identifier.equals("SINGLE_PLAYER_FULL_MATCHSTART")) {
            SmartAdsInformationHelper.instance().log(String.format("(%s) SINGLE_PLAYER_FULL_MATCHSTART closed", this.getClass().getName() ));
        } else if (ad.identifier.equals("SINGLE_PLAYER_FULL_MATCHEND")) {
            SmartAdsInformationHelper.instance().log(String.format("(%s) SINGLE_PLAYER_FULL_MATCHEND closed", this.getClass().getName() ));
        }
    }

    /**
     * For example, with a threshold of 10, a count of 9 returns true and a count of 10 returns
     * false.
     */
    private boolean fullscreenIsDisabled() {
        return currentNumberOfMatches < eventsToEnableFullscreen;
    }

    /**
     * True when the flag attribute is off. When it is on, it needs the threshold reached: with a
     * threshold of 3 and a count of 2 it returns false, so the show*Match methods do nothing.
     */
    private boolean startAndEndAndMediumIsEnabled() {
        return (currentNumberOfMatches >= eventsToEnableFullscreen || !enableFullscreenAndDisableMediumRect);
    }

    /**
     * Each finished match adds one. Once the count reaches the threshold, every later call enables
     * the in-game interstitial again and, with the flag on, destroys the medium rectangle if it
     * exists. Only the show*Match methods bring the count back to 0.
     */
    public void dealEndGame() {
        currentNumberOfMatches++;

        if (currentNumberOfMatches >= eventsToEnableFullscreen) {
            SmartAdsInformationHelper.instance().log(String.format("(%s) ***** enabling ingame fullscreen", this.getClass().getName() ));
            adManager.setInGameInterstitialEnabled(true);

            if (adManager.getAds().getMediumRectangle() != null && enableFullscreenAndDisableMediumRect)
                adManager.getAds().getMediumRectangle().destroy();
        }
    }

    /**
     * A non-numeric attribute makes Integer.valueOf throw NumberFormatException. When fullscreen
     * is not disabled, this only destroys the medium rectangle; enabling the in-game interstitial
     * is left to dealEndGame.
     */
    private void setMinEventsToShowFullscreen() {
        if (adManager.getAttribute("events_to_enable_fullscreen") != null)
            eventsToEnableFullscreen = Integer.valueOf(adManager.getAttribute("events_to_enable_fullscreen"));

        SmartAdsInformationHelper.instance().log(String.format("(%s) Minimum events to show fullscreen: %d", this.getClass().getName(), eventsToEnableFullscreen));

        if (fullscreenIsDisabled())
        {
            SmartAdsInformationHelper.instance().log(String.format("(%s) **** disabling ingame fullscreen", this.getClass().getName()));
            adManager.setInGameInterstitialEnabled(false);
        }
        else if (adManager.getAds().getMediumRectangle() != null && enableFullscreenAndDisableMediumRect)
            adManager.getAds().getMediumRectangle().destroy();
    }

    /**
     * An attribute value of "1" turns the flag on and any other integer turns it off. If the
     * attribute is absent, the current value stays.
     */
    private void setEnabledFullscreenAndDisableMediumRect() {
        if (adManager.getAttribute("enable_fullscreen_and_disable_medium_rect") != null)
            enableFullscreenAndDisableMediumRect = Integer.valueOf(adManager.getAttribute("enable_fullscreen_and_disable_medium_rect")) == 1;

        SmartAdsInformationHelper.instance().log(String.format("(%s) Minimum events to show fullscreen: %d", this.getClass().getName(), eventsToEnableFullscreen));

        if (fullscreenIsDisabled())
        {
            SmartAdsInformationHelper.instance().log(String.format("(%s) - **** disabling ingame fullscreen", this.getClass().getName()));
            adManager.setInGameInterstitialEnabled(false);
        }
        else if (adManager.getAds().getMediumRectangle() != null && enableFullscreenAndDisableMediumRect)
            adManager.getAds().getMediumRectangle().destroy();
    }

    /**
     * False until banner metrics have arrived, and also when there are no ads, no single-player
     * banner, or the banner is disabled.
     */
    public boolean isShowingBanner() {
        return receivedBannerMetrics && adManager.getAds() != null && adManager.getAds().getBannerInGameSinglePlayer() != null && adManager.getAds().getBannerInGameSinglePlayer().isEnabled() && !isBannerHidden();
    }

    public void disableBanner() {
        // The wish is recorded at once so onBannerMetrics can apply it if the banner is not
        // measured yet. The banner itself changes on the UI thread only after metrics have
        // arrived.
        shouldHideBanner = true;
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (receivedBannerMetrics && adManager.getAds() != null && adManager.getAds().getBannerInGameSinglePlayer() != null) {
                    adManager.getAds().getBannerInGameSinglePlayer().setEnabled(false);
                }
            }
        });
    }

    public void enableBanner() {
        shouldHideBanner = false;
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (receivedBannerMetrics && adManager.getAds() != null
                && adManager.getAds().getBannerInGameSinglePlayer() != null) {
                    adManager.getAds().getBannerInGameSinglePlayer().setEnabled(true);
                }
            }
        });
    }

    public void disableInterstitial() {
        interstitialDisabled = true;
    }

    public void enableInterstitial() {
        interstitialDisabled = false;
    }

    public boolean isBannerHidden() {
        // Reports false when the ads or the banner are missing, so an unknown banner never counts
        // as hidden.
        return adManager.getAds() != null && adManager.getAds().getBannerInGameSinglePlayer() != null ? !adManager.getAds().getBannerInGameSinglePlayer().isEnabled() : false;
    }

    /**
     * Unlike enableBanner and disableBanner, this does not wait for banner metrics before changing
     * an existing banner.
     */
    public void setBannerHidden(final boolean hidden) {
        shouldHideBanner = hidden;
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adManager.getAds() != null && adManager.getAds().getBannerInGameSinglePlayer() != null) {
                    adManager.getAds().getBannerInGameSinglePlayer().setEnabled(!hidden);
                }
            }
        });
    }

    /**
     * All four show*Match methods share this gate. When a request passes it, the count restarts at
     * 0. For example, with a threshold of 3 and the flag on, three dealEndGame calls let
     * showEndMatchSinglePlayer through, and the next start interstitial waits for three more
     * matches.
     */
    public void showStartMatchSinglePlayer() {
        if (!interstitialDisabled && !adManager.removeAdsPurchased() && startAndEndAndMediumIsEnabled())
        {
            currentNumberOfMatches = 0;
            adManager.showMatchStartSinglePlayer();
        }
    }

    public void showEndMatchSinglePlayer() {
        if (!interstitialDisabled && !adManager.removeAdsPurchased() && startAndEndAndMediumIsEnabled())
        {
            currentNumberOfMatches = 0;
            adManager.showMatchEndSinglePlayer();
        }
    }

    public void showStartMatchMultiPlayer() {
        if (!interstitialDisabled && !adManager.removeAdsPurchased() && startAndEndAndMediumIsEnabled())
        {
            currentNumberOfMatches = 0;
            adManager.showMatchStartMultiplayer();
        }
    }

    public void showEndMatchMultiPlayer() {
        if (!interstitialDisabled && !adManager.removeAdsPurchased() && startAndEndAndMediumIsEnabled())
        {
            currentNumberOfMatches = 0;
            adManager.showMatchEndMultiplayer();
        }
    }

    /**
     * The position is set before the purchase check, so the medium rectangle must already exist
     * even when ads are removed. Before "kadsReady" the request is only recorded. Afterwards it is
     * sent only when medium rectangles are allowed by the threshold and the flag.
     */
    public void preloadMediumRect(boolean forceLoad) {
        SmartBannerPosition pos = SmartBannerPosition.BOTTOM_CENTER;

        adManager.getAds().getMediumRectangle().setPosition(pos);

        if (!adManager.removeAdsPurchased())
        {
            if (initialized)
            {
                if (fullscreenIsDisabled() || !enableFullscreenAndDisableMediumRect)
                    adManager.preloadMediumRect(forceLoad);
            }
            else
            {
                // Deferred until the ads are ready
                shouldPreloadMediumRect = true;
                forceLoadMR = forceLoad;
            }
        }
    }

    /**
     * Returns false when ads are removed or medium rectangles are gated off. Otherwise it returns
     * AdManager's answer.
     */
    public boolean showMediumRect(long timeOnScreen) {
        boolean willShow = false;

        if (!adManager.removeAdsPurchased() && (fullscreenIsDisabled() || !enableFullscreenAndDisableMediumRect))
            willShow = adManager.showMediumRect(timeOnScreen);

        return willShow;
    }

    public void hideMediumRect() {
        if (!adManager.removeAdsPurchased())
            adManager.hideMediumRect();
    }

    /**
     * Unlike the show*Match methods, this ignores the threshold gate and checks only the
     * interstitial switch and the purchase.
     */
    public void registerEventAndTryToShow() {
        if (!interstitialDisabled && !adManager.removeAdsPurchased())
            adManager.registerEventAndTryToShow();
    }

    /**
     * BillingManager may not exist, so binding is skipped when instance() is null.
     */
    public void start() {
        if (BillingManager.instance() != null)
            BillingManager.instance().bindService();
    }

    public void stop() {
        if (BillingManager.instance() != null)
            BillingManager.instance().unbindService();
    }

    /**
     * Unregistering stops events from being dispatched to the activity while it is paused. A later
     * resume registers the listeners again.
     */
    public void pause() {
        if (adManager.getAds() != null)
            adManager.getAds().pause();

        unregisterEvents();
    }

    public void resume(Activity curr) {
        // The activity is replaced before registering, so handlers use the new activity's
        // runOnUiThread.
        setActivity(curr);

        if (adManager.getAds() != null)
            adManager.getAds().resume();

        registerEvents();

        // Re-applies the hidden banner after each resume while ads are removed.
        if (isRemoveAdsPurchased())
            disableBanner();
    }

    private void setActivity(Activity curr) {
        currentActivity = curr;

        adManager.setActivity(curr);
    }

    /**
     * Ignored when the purchase is already known, so the purchase flow never starts a second time.
     */
    public void purchaseRemoveAds() {
        if (!adManager.removeAdsPurchased())
            adManager.purchaseRemoveAds();
    }

    public void restorePurchases() {
        if (!adManager.removeAdsPurchased())
            adManager.restorePurchases();
    }

    public boolean isRemoveAdsPurchased() {
        return adManager.removeAdsPurchased();
    }

    public void registerPlayerVip(boolean vip) {
        adManager.registerPlayerVipStatus(vip);
    }

    /**
     * Removal and restore have the same visible effect: the banner is disabled through the normal
     * metrics-gated path.
     */
    private void onAdsRemoved() {
        disableBanner();
    }

    private void onAdsRestored() {
        disableBanner();
    }

    /**
     * pause unregisters the listeners, so this registers them again before forwarding the billing
     * result. Events that come from handling the result can then reach this instance.
     */
    public void onActivityResult(Activity curr, int requestCode, int resultCode, Intent data) {
        setActivity(curr);
        registerEvents();
        AdManager.instance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Falls back to a bottom-centred standard banner when no AdManager is set.
     */
    public SmartBannerPosition getBannerPosition() {
        return (adManager != null) ? adManager.getBannerPosition() : SmartBannerPosition.BOTTOM_CENTER;
    }

    public AdSize getBannerSize() {
        return (adManager != null) ? adManager.getBannerSize() : AdSize.BANNER;
    }

    /**
     * Scans the ad model's parameters in order and returns the value of the first attribute whose
     * name equals attributeName exactly. It returns null when no name matches or there is no
     * model.
     */
    public String getAttribute(String attributeName) {
        String result = null;

        if (adManager != null && adManager.getAdModel() != null) {
            for (int i = 0; i < adManager.getAdModel().getParameters().size(); i++) {
                if (((Attribute) adManager.getAdModel().getParameters().get(i)).getAttribute().equals(attributeName)) {
                    result = ((Attribute) adManager.getAdModel().getParameters().get(i)).getValue();
                    break;
                }
            }

            return result;
        }
        else
            return null;
    }
}
