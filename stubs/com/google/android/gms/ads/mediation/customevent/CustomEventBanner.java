/*
 * Stand-in for the Google Mobile Ads SDK mediation API (play-services-ads 19.x), which no registry
 * serves. Only the members the tree calls; the SDK never requests a custom event here, as no ad is
 * ever served.
 */
package com.google.android.gms.ads.mediation.customevent;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;

public interface CustomEventBanner extends CustomEvent {
    void requestBannerAd(Context context, CustomEventBannerListener listener, String serverParameter,
                         AdSize size, MediationAdRequest mediationAdRequest, Bundle customEventExtras);
}
