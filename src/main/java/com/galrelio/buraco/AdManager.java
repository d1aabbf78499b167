/*
 * Keeps one process-wide loader for interstitial ads from the Google Mobile Ads library. The first
 * createInstance call builds it, initializes the library and starts loading an ad, and getInstance
 * then returns that object. When a load succeeds, the ad is stored and given a full-screen
 * callback. After the ad is dismissed or fails to show, that callback closes BannerActivity and
 * starts the next load, and the single field means at most one loaded ad is held at a time.
 */
package com.galrelio.buraco;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdManager {
    private static AdManager instance;
    private Context context;

    private InterstitialAd interstitialAd;
    private final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    private AdManager(Context context) {
        // Holds the application context rather than the caller's, so the singleton does not keep
        // an activity alive.
        this.context = context.getApplicationContext();
        MobileAds.initialize(this.context, initializationStatus -> {});
        loadInterstitialAd();
    }

    /**
     * Only the first call builds the object; later calls ignore their context and return the
     * existing one.
     */
    public static synchronized AdManager createInstance(Context context) {
        if (instance == null) {
            instance = new AdManager(context);
        }
        return instance;
    }

    /**
     * Throws rather than building lazily, because building needs a Context; BannerActivity relies
     * on the application having called createInstance first.
     */
    public static synchronized AdManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("AdManager is not initialized, call createInstance(Context) first.");
        }
        return instance;
    }

    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(
                context,
                AD_UNIT_ID,
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        Log.d("AdManager", "Interstitial ad loaded.");
                        // The callback is attached only here, once an ad exists, because
                        // setupAdListener dereferences interstitialAd.
                        setupAdListener();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.e("AdManager", "Failed to load interstitial ad: " + loadAdError.getMessage());
                        interstitialAd = null;
                    }
                });
    }

    private void setupAdListener() {
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                Log.d("AdManager", "Ad showed fullscreen content.");
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                Log.e("AdManager", "Ad failed to show fullscreen content.");
                BannerActivity.finishBannerActivity();
                interstitialAd = null;
                loadInterstitialAd();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                Log.d("AdManager", "Ad was dismissed.");
                BannerActivity.finishBannerActivity();
                loadInterstitialAd();
            }
        });
    }

    /**
     * When no ad has loaded yet, nothing is shown and a new load is started, and the calling
     * BannerActivity then stays open until its own timer closes it.
     */
    public void showInterstitial(Activity activity) {
        Log.d("AdManager", "Interstitial ad is ready to be shown.");
        if (interstitialAd != null) {
            Log.d("AdManager", "Interstitial SHOW.");
            interstitialAd.show(activity);
        } else {
            Log.d("AdManager", "Interstitial ad was not ready to be shown.");
            loadInterstitialAd();
        }
    }
}
