/*
 * Adapts Millennial Media inline banners to Google Mobile Ads mediation as a custom event banner.
 * requestBannerAd initializes the Millennial SDK once per instance, converts the requested size to
 * one Millennial serves, wraps an MMAdView in a FrameLayout and starts the request on the UI
 * thread. Millennial callbacks are forwarded to the mediation listener, each posted to the UI
 * thread, and a successful load hands the wrapper, not the inner view, to mediation. onDestroy
 * detaches the listener from the view.
 */
package com.lormeren.smartads.mediation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.lormeren.smartads.AdManager;
import com.lormeren.smartads.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;
import com.millennialmedia.android.RequestListener;

public class CustomMillennialBanner implements CustomEventBanner {
    private MMAdView mInlineAd;
    /**
     * Per instance, so each new adapter object initializes the SDK again on its first request.
     */
    private boolean initialized = false;

    public CustomMillennialBanner() {
        log("instance created for Millennial Banner....");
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

        // Detaching the listener stops later Millennial callbacks from reaching the mediation
        // listener.
        if (mInlineAd != null) {
            mInlineAd.setListener(null);
            mInlineAd = null;
        }
    }

    /**
     * Converts a value in dp to device pixels using the display density, truncating toward zero;
     * e.g. 50 at density 3.0 gives 150.
     */
    private static int dip(int pixels, final Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                (float) pixels, context.getResources().getDisplayMetrics());
    }

    /**
     * Only smart banner sizes (auto height and full width) are replaced; any other size is
     * returned unchanged. The screen width in pixels is compared against 728 dp: at density 2.0
     * the threshold is 1456 px, so a 1920x1080 screen gets 728x90, a 1280x720 landscape screen
     * gets the 1x1 placeholder, and a 1080x1920 portrait screen gets 320x50.
     */
    private AdSize normalizeSize(final Activity a, AdSize size) {

        int deviceWidth = a.getResources().getDisplayMetrics().widthPixels;
        int deviceHeight = a.getResources().getDisplayMetrics().heightPixels;
        if (size.isAutoHeight() && size.isFullWidth()) {
            if (deviceWidth >= dip(728, a)) {
                size = new AdSize(728, 90);
            } else if (deviceWidth > deviceHeight && deviceWidth <= dip(728, a)) {
                log("MM-ADMOB - Millennial does not support smartphone landscape banner sizes.");
                size = new AdSize(1, 1);
            } else {
                size = new AdSize(320, 50);
            }
        }
        return size;
    }


    @Override
    public void requestBannerAd(Context context, final CustomEventBannerListener listener,
                                String serverParam, AdSize size, MediationAdRequest mediationAdRequest,
                                Bundle customEventExtras) {
        log("requestBannerAd:  network: Millennial ");
        // On failure the error is posted to the UI thread as an internal error and no view is
        // built; initialized stays false, so the next request tries again.
        if (!initialized) {
            try {
                MMSDK.initialize(AdManager.instance().getActivity());
                initialized = true;
            } catch (Exception e) {
                AdManager.instance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
                    }
                });
                return;
            }
        }

        // The activity comes from AdManager rather than the passed context, and is used for SDK
        // init, both views and every posted callback.
        AdSize normalizedSize = normalizeSize(AdManager.instance().getActivity(), size);

        mInlineAd = new MMAdView(AdManager.instance().getActivity());
        mInlineAd.setWidth(normalizedSize.getWidth());
        mInlineAd.setHeight(normalizedSize.getHeight());
        mInlineAd.setId(R.id.ad_view_container);

        FrameLayout.LayoutParams wrappedLayoutParams;
        // The branch tests the requested size, not the normalized one: smart banners stretch to
        // the parent's width at the normalized height, while other sizes get a fixed box of their
        // dp width and height.
        if (size.isAutoHeight() && size.isFullWidth()) {
            wrappedLayoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    dip(normalizedSize.getHeight(), AdManager.instance().getActivity()),
                    Gravity.CENTER);
        } else {
            wrappedLayoutParams = new FrameLayout.LayoutParams(
                    dip(normalizedSize.getWidth(), AdManager.instance().getActivity()),
                    dip(normalizedSize.getHeight(), AdManager.instance().getActivity()));
        }
        mInlineAd.setApid(serverParam);

        // This wrapper, not mInlineAd, is the view passed to onAdLoaded; it is final so the
        // listener below can capture it.
        final FrameLayout wrappedAdView = new FrameLayout(AdManager.instance().getActivity());

        wrappedAdView.setForegroundGravity(Gravity.CENTER);
        wrappedAdView.addView(mInlineAd, wrappedLayoutParams);

        // Add listener to the ad request. These notifiers will notify mediation about the ad unit
        mInlineAd.setListener(new RequestListener() {

            // A tap is reported both as a click and as the ad opening; onAdClosed is sent only
            // from MMAdOverlayClosed.
            @Override
            public void onSingleTap(MMAd arg0) {
                AdManager.instance().getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Calling onAdClicked() notifies mediation of the Ad unit click
                        listener.onAdClicked();
                        // Calling onAdOpened() notifies mediation that the ad unit was opened
                        listener.onAdOpened();

                    }
                });
            }

            // Any Millennial failure, whatever the MMException, is reported as no fill.
            @Override
            public void requestFailed(MMAd arg0, MMException arg1) {
                AdManager.instance().getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Calling onAdFailedToLoad() notifies mediation that the ad unit failed to get an Ad
                        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                    }
                });
            }

            @Override
            public void requestCompleted(MMAd arg0) {
                AdManager.instance().getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Calling onAdLoaded() notifies mediation that the ad unit returned an Ad
                        listener.onAdLoaded(wrappedAdView);
                    }
                });
            }

            @Override
            public void MMAdRequestIsCaching(MMAd arg0) {
            }

            @Override
            public void MMAdOverlayLaunched(MMAd arg0) {
            }

            @Override
            public void MMAdOverlayClosed(MMAd arg0) {
                AdManager.instance().getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Calling onAdClosed() notifies mediation that the ad unit was closed
                        listener.onAdClosed();
                    }
                });
            }
        });


        // The listener is set above before the request is built and sent here on the UI thread.
        AdManager.instance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mInlineAd.setMMRequest(new MMRequest());
                mInlineAd.getAd();
            }
        });

    }

    private void log(String s) {
        MediationInformationHelper.instance().log(String.format("(%s) %s", this.getClass().getName(), s));
    }

}
