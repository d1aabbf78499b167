/*
 * Stand-in for the Supersonic mediation SDK (com.supersonic.mediationsdk, adapter API), which no
 * registry serves. Only the members the tree calls (by com.supersonic.adapters). No mediation runs
 * here: no ad network answers with an ad.
 * AbstractAdapter: the base of a network adapter: its name, the config check before init, and the
 * init timer (the stand-in's timer never fires: the network's own no-fill answer ends it).
 */
package com.supersonic.mediationsdk;

import android.app.Activity;
import android.util.Log;

import com.supersonic.mediationsdk.config.AbstractAdapterConfig;
import com.supersonic.mediationsdk.config.ConfigValidationResult;
import com.supersonic.mediationsdk.logger.SupersonicLogger.SupersonicTag;
import com.supersonic.mediationsdk.model.RewardedVideoConfigurations;
import com.supersonic.mediationsdk.sdk.InterstitialManagerListener;
import com.supersonic.mediationsdk.sdk.RewardedVideoManagerListener;

public abstract class AbstractAdapter {
    private final String providerName;
    protected RewardedVideoConfigurations mRewardedVideoConfig = new RewardedVideoConfigurations();

    public AbstractAdapter(String providerName, String providerUrl) {
        this.providerName = providerName;
    }

    public String getProviderName() {
        return providerName;
    }

    public abstract int getMaxRVAdsPerIteration();

    public abstract int getMaxISAdsPerIteration();

    public abstract String getVersion();

    public abstract String getCoreSDKVersion();

    public abstract void initRewardedVideo(Activity activity, String appKey, String userId);

    public abstract void showRewardedVideo();

    public abstract void showRewardedVideo(String placementName);

    public abstract boolean isRewardedVideoAvailable();

    public abstract void setRewardedVideoListener(RewardedVideoManagerListener manager);

    public abstract void initInterstitial(Activity activity, String appKey, String userId);

    public abstract void loadInterstitial();

    public abstract void showInterstitial();

    public abstract void showInterstitial(String placementName);

    public abstract boolean isInterstitialReady();

    public abstract void setInterstitialListener(InterstitialManagerListener manager);

    public abstract void release(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void setAge(int age);

    public abstract void setGender(String gender);

    protected ConfigValidationResult validateConfigBeforeInitAndCallInitFailForInvalid(AbstractAdapterConfig config, RewardedVideoManagerListener listener) {
        ConfigValidationResult result = config.isRVConfigValid();
        if (!result.isValid() && listener != null) {
            listener.onRewardedVideoInitFail(result.getSupersonicError(), this);
        }
        return result;
    }

    protected void startRVTimer(RewardedVideoManagerListener listener) {
    }

    protected void cancelRVTimer() {
    }

    protected void log(SupersonicTag tag, String message, int logLevel) {
        // logLevel is ignored here and every message goes to Logcat at debug level; the SDK logs
        // at the level given.
        Log.d("Supersonic", tag + ": " + message);
    }
}
