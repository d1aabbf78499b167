/*
 * Stand-in for the legacy Flurry SDK 6.x with its ads API (com.flurry.android FlurryAgent /
 * FlurryAds), which no registry serves. Only the members the tree calls. There are no ads: every
 * fetch answers, asynchronously on the main looper, spaceDidFailToReceiveAd.
 */
package com.flurry.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public final class FlurryAds {
    private static FlurryAdListener adListener;

    private FlurryAds() {
    }

    public static void setAdListener(FlurryAdListener listener) {
        adListener = listener;
    }

    /**
     * This is ignored, where Flurry would switch to serving test ads.
     */
    public static void enableTestAds(boolean enable) {
    }

    public static void fetchAd(Context context, final String adSpace, ViewGroup viewGroup, FlurryAdSize size) {
        new Handler(Looper.getMainLooper()).post(() -> {
            FlurryAdListener l = adListener;
            if (l != null) {
                l.spaceDidFailToReceiveAd(adSpace);
            }
        });
    }

    /** Nothing is fetched, so nothing shows. */
    public static void displayAd(Context context, String adSpace, ViewGroup viewGroup) {
    }
}
