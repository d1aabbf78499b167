/*
 * Stand-in for the Google Mobile Ads SDK mediation API (play-services-ads 19.x), which no registry
 * serves. Only the members the tree calls; the SDK never requests a custom event here, as no ad is
 * ever served.
 */
package com.google.android.gms.ads.mediation.customevent;

public interface CustomEventInterstitialListener extends CustomEventListener {
    void onAdLoaded();
}
