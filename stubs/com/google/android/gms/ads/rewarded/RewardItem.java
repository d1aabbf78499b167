/*
 * Stand-in for the Google Mobile Ads SDK's rewarded.RewardItem (see
 * com.google.android.gms.ads.rewarded.RewardedAd).
 */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    String getType();

    int getAmount();
}
