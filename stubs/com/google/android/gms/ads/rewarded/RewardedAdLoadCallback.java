/*
 * Stand-in for the Google Mobile Ads SDK's RewardedAdLoadCallback (see
 * com.google.android.gms.ads.rewarded.RewardedAd).
 */
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
    public void onAdLoaded(RewardedAd rewardedAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
