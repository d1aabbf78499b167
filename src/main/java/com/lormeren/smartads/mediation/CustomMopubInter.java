/*
 * Adapts MoPub interstitials to Google Mobile Ads mediation as a custom event interstitial.
 * requestInterstitialAd stores the context and listener, creates a MoPubInterstitial on
 * AdManager's activity with the server parameter as ad unit ID, wires its events to the listener
 * and starts loading; showInterstitial shows it, and onDestroy destroys it and clears all three
 * fields.
 */
package com.lormeren.smartads.mediation;

import android.content.Context;
import android.os.Bundle;

import com.lormeren.smartads.AdManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

public class CustomMopubInter implements CustomEventInterstitial {
    /**
     * Used only as a readiness check in showInterstitial; the interstitial itself is built from
     * AdManager's activity.
     */
    private Context context;
    private CustomEventInterstitialListener mListener;
    private MoPubInterstitial mMoPubInterstitial;

    public CustomMopubInter() {
        log("instance created for Mopub Interstitial....");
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
        // The interstitial is null until requestInterstitialAd has run, so it is checked for null
        // before being destroyed.
        if (mMoPubInterstitial != null) {
            mMoPubInterstitial.destroy();
        }
        // Clearing the fields makes a later showInterstitial a no-op, since it requires all three
        // to be non-null.
        mMoPubInterstitial = null;
        context = null;
        mListener = null;
    }

    @Override
    public void requestInterstitialAd(Context context,
                                      final CustomEventInterstitialListener listener,
                                      final String serverParam,
                                      MediationAdRequest mediationAdRequest,
                                      Bundle customEventExtras) {
        log("requestInterstitialAd:  network: Mopub ");
        this.context = context;
        this.mListener = listener;
        mMoPubInterstitial = new MoPubInterstitial(AdManager.instance().getActivity(), serverParam);
        // The callbacks read mListener at call time rather than the captured parameter, and run
        // directly without posting to the UI thread.
        mMoPubInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {
                mListener.onAdClosed();
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial moPubInterstitial,
                                             MoPubErrorCode moPubErrorCode) {
                // Any MoPub error code is mapped to no fill.
                mListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }

            @Override
            public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
                mListener.onAdLoaded();
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {
                mListener.onAdOpened();
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {
                mListener.onAdClicked();
            }
        });
        mMoPubInterstitial.load();
    }

    @Override
    public void showInterstitial() {
        log("showInterstitial...");
        // Requires a prior requestInterstitialAd and no onDestroy since; whether an ad has
        // finished loading is not checked here.
        if (mMoPubInterstitial != null && context != null && mListener != null) {
            mMoPubInterstitial.show();
        }
    }

    private void log(String s) {
        MediationInformationHelper.instance().log(String.format("(%s) %s", this.getClass().getName(), s));
    }
    
}
