/*
 * Acts as a mediation custom interstitial event: it wraps a Google Mobile Ads InterstitialAd and
 * passes its callbacks on to the mediation listener. requestInterstitialAd must run first, because
 * it stores the listener, creates the ad with the given unit id, attaches a forwarding AdListener
 * and starts a load. showInterstitial shows the ad only once it has loaded, and otherwise reports
 * a load failure with code 0. onResume starts a new load when the held ad is not loaded, and each
 * step is logged through MediationInformationHelper.
 */
package com.lormeren.smartads.mediation;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

public class SmartAdCustomAdxFullScreen implements CustomEventInterstitial {

    /**
     * All three fields stay null until requestInterstitialAd assigns them.
     */
    InterstitialAd interstitialAd;
    CustomEventInterstitialListener listener;
    AdListener adListener;

    public SmartAdCustomAdxFullScreen() {
        log("instance created........");
    }

    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener listener,
            String adUnitId, final MediationAdRequest mediationAdRequest, final Bundle customEventExtra) {
        log("requestInterstitialAd: " + adUnitId);
        this.listener = listener;
        this.interstitialAd = new InterstitialAd(context);
        // The forwarding callbacks read the listener field when they fire, so the listener must be
        // stored before any load starts.
        this.adListener = getAdlistener();
        this.interstitialAd.setAdUnitId(adUnitId);
        this.interstitialAd.setAdListener(this.adListener);
        this.load();
    }

    private AdListener getAdlistener() {
        // Each callback runs the base implementation, then forwards the same event to the
        // mediation listener, then logs it.
        return new AdListener() {

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                listener.onAdOpened();
                log("onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                listener.onAdLeftApplication();
                log("onAdLeftApplication");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                listener.onAdFailedToLoad(errorCode);
                log("onAdFailedToLoad: " + errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                listener.onAdLoaded();
                log("onAdLoaded");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                listener.onAdClosed();
                log("onAdClosed");
            }
        };
    }

    private void load() {
        // The request is built with no targeting, because mediationAdRequest and customEventExtra
        // are not passed on.
        final AdRequest adRequest = new AdRequest.Builder().build();
        this.interstitialAd.loadAd(adRequest);
    }

    @Override
    public void showInterstitial() {
        // interstitialAd is created only in requestInterstitialAd, so this method must not be
        // called before a request.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
            log("shoInterstitial()");
        } else {
            // When no ad is ready, the load-failure callback with code 0 is reused in place of
            // showing anything.
            listener.onAdFailedToLoad(0);
            log("onAdFailedToLoad(0)");
        }
    }

    @Override
    public void onDestroy() {
        log("onDestroy...........");
    }

    @Override
    public void onPause() {
        log("onPause............");
    }

    @Override
    public void onResume() {
        // The null check covers onResume arriving before any request, and an ad that has already
        // loaded is kept rather than reloaded.
        if (this.interstitialAd != null) {
            if (!this.interstitialAd.isLoaded()) {
                this.load();
            }
        }
        log("onResume........");
    }

    private void log(String msg) {
        // The runtime class name is used as the prefix, so a subclass logs under its own name.
        MediationInformationHelper.instance().log(String.format("(%s) %s", this.getClass().getName(), msg));
    }

}
