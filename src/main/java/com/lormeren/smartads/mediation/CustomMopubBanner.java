/*
 * Adapts MoPub banners to Google Mobile Ads mediation as a custom event banner. requestBannerAd
 * creates a MoPubView on AdManager's activity, forwards its banner events straight to the
 * mediation listener and starts loading with the server parameter as the ad unit ID; onDestroy
 * destroys the view.
 */
package com.lormeren.smartads.mediation;

import android.content.Context;
import android.os.Bundle;

import com.lormeren.smartads.AdManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

public class CustomMopubBanner implements CustomEventBanner {
    private MoPubView mMoPubView;

    public CustomMopubBanner() {
        log("instance created for Mopub Banner....");
    }

    @Override
    public void onPause() {
        log("onPause...");
    }

    @Override
    public void onResume() {
        log("onResume...");
    }

    @Override
    public void onDestroy() {
        log("onDestroy...");
        // The field is cleared after destroy, so a second onDestroy does nothing.
        if (mMoPubView != null) {
            mMoPubView.destroy();
            mMoPubView = null;
        }
    }

    @Override
    public void requestBannerAd(final Context context,
                                final CustomEventBannerListener listener,
                                final String serverParam,
                                AdSize adSize,
                                MediationAdRequest mediationAdRequest,
                                Bundle customEventExtras) {
        log("requestBannerAd:  network: Mopub ");
        mMoPubView = new MoPubView(AdManager.instance().getActivity());
        // Unlike the Millennial adapters, these callbacks call the listener directly without
        // posting to the UI thread, and the loaded MoPubView itself is handed to mediation.
        mMoPubView.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView moPubView) {
                listener.onAdLoaded(moPubView);
            }

            @Override
            public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
                // Every MoPub error code is reported as no fill.
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }

            @Override
            public void onBannerClicked(MoPubView moPubView) {
                // A click counts as both click and open; expansion also reports open and collapse
                // reports close.
                listener.onAdClicked();
                listener.onAdOpened();
            }

            @Override
            public void onBannerExpanded(MoPubView moPubView) {
                listener.onAdOpened();
            }

            @Override
            public void onBannerCollapsed(MoPubView moPubView) {
                listener.onAdClosed();
            }
        });

        // The listener is attached before loadAd so the first result reaches it.
        mMoPubView.setAdUnitId(serverParam);
        mMoPubView.loadAd();

    }

    private void log(String s) {
        MediationInformationHelper.instance().log(String.format("(%s) %s", this.getClass().getName(), s));
    }
    
}
