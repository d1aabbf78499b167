/*
 * Adapts Millennial Media interstitials to Google Mobile Ads mediation as a custom event
 * interstitial. requestInterstitialAd stores the mediation listener, initializes the Millennial
 * SDK once per instance, creates an MMInterstitial for the given placement and fetches it on the
 * UI thread. Millennial callbacks for load, failure, tap, overlay launch and close are each posted
 * to the UI thread and forwarded to the stored listener. showInterstitial displays the fetched ad
 * only when one is available.
 */
package com.lormeren.smartads.mediation;

import android.content.Context;
import android.os.Bundle;

import com.lormeren.smartads.AdManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;
import com.millennialmedia.android.RequestListener;

public class CustomMillennialInter implements CustomEventInterstitial{
    private MMInterstitial mMillennialInterstitial;
    /**
     * Kept in a field so the posted runnables reach the listener from the latest request.
     */
    private CustomEventInterstitialListener mInterstitialListener;
    /**
     * Per instance; set only after MMSDK.initialize returns normally.
     */
    private boolean initialized;

    public CustomMillennialInter() {
        this.initialized = false;
        log("instance created for Millennial Interstitial....");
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
        if (mMillennialInterstitial != null) {
            mMillennialInterstitial.setListener(null);
            mMillennialInterstitial = null;
        }
    }


    @Override
    public void requestInterstitialAd(Context context,
                                      final CustomEventInterstitialListener listener,
                                      String serverParam,
                                      MediationAdRequest mediationAdRequest,
                                      Bundle customEventExtras) {
        log("requestInterstitialAd:  network: Millennial ");
        // Stored before initialization so that the failure runnable below already has a listener
        // to call.
        this.mInterstitialListener = listener;
        if(!initialized){
            try {
                MMSDK.initialize(AdManager.instance().getActivity());
                initialized = true;
            } catch (Exception e) {
                // The failure is posted as an internal error and the method returns before any
                // interstitial is made, leaving initialized false so the next request retries.
                AdManager.instance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mInterstitialListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
                    }
                });
                return;
            }
        }

        // Built from the passed context, unlike the SDK init and callbacks, which use AdManager's
        // activity.
        mMillennialInterstitial = new MMInterstitial(context);
        mMillennialInterstitial.setApid(serverParam);

        // Add listener to the ad request. These notifiers will notify mediation about the ad unit
        mMillennialInterstitial.setListener(new RequestListener() {

            @Override
            public void onSingleTap(MMAd arg0) {
                AdManager.instance().getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // A single tap is reported to mediation as an ad click.
                        mInterstitialListener.onAdClicked();
                    }
                });
            }

            // Every failure maps to no fill regardless of the MMException.
            @Override
            public void requestFailed(MMAd arg0, MMException arg1) {
                AdManager.instance().getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mInterstitialListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                    }
                });
            }

            @Override
            public void requestCompleted(MMAd arg0) {
                AdManager.instance().getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mInterstitialListener.onAdLoaded();
                    }
                });
            }

            @Override
            public void MMAdRequestIsCaching(MMAd arg0) {
            }

            // Overlay launch and close are what mediation sees as the interstitial opening and
            // closing; a tap is reported only as a click.
            @Override
            public void MMAdOverlayLaunched(MMAd arg0) {
                AdManager.instance().getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mInterstitialListener.onAdOpened();
                    }
                });
            }
            @Override
            public void MMAdOverlayClosed(MMAd arg0) {
                AdManager.instance().getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mInterstitialListener.onAdClosed();
                    }
                });
            }

        });

        // The listener is set above before the fetch is sent here on the UI thread.
        AdManager.instance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMillennialInterstitial.setMMRequest(new MMRequest());
                mMillennialInterstitial.fetch();
            }
        });

    }

    @Override
    public void showInterstitial() {
        log("showInterstitial...");
        // The interstitial is null before requestInterstitialAd and after onDestroy. If it is null
        // or the ad is not ready, the call is only logged and no listener callback is made.
        if (mMillennialInterstitial != null && mMillennialInterstitial.isAdAvailable()) {
            //Show Ad if the ad request was successfully loaded
            try {
                AdManager.instance().getActivity().runOnUiThread(new Runnable() {

                    public void run() {
                        mMillennialInterstitial.display();
                    }
                });

            } catch (MMException e) {
                // An MMException that reaches this catch is reported to mediation as an internal
                // error through onAdFailedToLoad.
                AdManager.instance().getActivity().runOnUiThread(new Runnable() {

                    public void run() {
                        mInterstitialListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
                    }
                });
            }
        } else {
            log("showInterstitial called before Millennial's ad was loaded.");
        }
    }

    /**
     * Prefixes each message with the runtime class name and routes it through
     * MediationInformationHelper rather than SmartAdsInformationHelper.
     */
    private void log(String s) {
        MediationInformationHelper.instance().log(String.format("(%s) %s", this.getClass().getName(), s));
    }
    
}
