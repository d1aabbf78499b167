/*
 * Acts as a mediation custom banner event that wraps a Google Mobile Ads AdView. requestBannerAd
 * builds the view with the given unit id and size, attaches a listener that forwards the load,
 * failure, open, close and leave-application callbacks to the mediation listener, and starts
 * loading. On success, the AdView itself is handed to the listener as the banner to display. The
 * lifecycle methods destroy, pause and resume the held view when one exists, and each step is
 * logged.
 */
package com.lormeren.smartads.mediation;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

public class SmartAdCustomAdxStandard implements CustomEventBanner {

    /**
     * This stays null until requestBannerAd runs, which is why every lifecycle method checks it
     * first.
     */
    AdView adView;

    public SmartAdCustomAdxStandard() {
        log("instance created......");
    }


    @Override
    public void requestBannerAd(final Context context, final CustomEventBannerListener listener,
        String adUnitId, AdSize adSize,
        final MediationAdRequest mediationAdRequest, final Bundle customEventExtra) {

        log("requestBannerAd: " + adUnitId);

        adView = new AdView(context);
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(adSize);
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // adView is read from the field when the callback fires, so this passes on the
                // view the latest request created.
                listener.onAdLoaded(adView);
                log("onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                listener.onAdFailedToLoad(errorCode);
                log("onAdFailedToLoad: " + errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                listener.onAdLeftApplication();
                log("onAdLeftApplication");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                listener.onAdOpened();
                log("onAdOpened");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                listener.onAdClosed();
                log("onAdClosed");
            }
        });

        // The request is built with no targeting, so mediationAdRequest and customEventExtra go
        // unused.
        final AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onDestroy() {
        if (this.adView != null) {
            this.adView.destroy();
        }
        log("onDestroy.........");
    }

    @Override
    public void onPause() {
        if (this.adView != null) {
            this.adView.pause();
        }
        log("onPause.........");
    }

    @Override
    public void onResume() {
        if (this.adView != null) {
            this.adView.resume();
        }
        log("onResume.........");
    }

    /**
     * The log prefix is the runtime class name, so a subclass logs under its own name.
     */
    private void log(String msg) {
        MediationInformationHelper.instance().log(String.format("(%s) %s", this.getClass().getName(), msg));
    }
}
