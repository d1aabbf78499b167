/*
 * Stand-in for the legacy Flurry SDK 6.x with its ads API (com.flurry.android FlurryAgent /
 * FlurryAds), which no registry serves. Only the members the tree calls. There are no ads: every
 * fetch answers, asynchronously on the main looper, spaceDidFailToReceiveAd.
 */
package com.flurry.android;

public interface FlurryAdListener {
    boolean shouldDisplayAd(String adSpace, FlurryAdType type);

    void onAdClosed(String adSpace);

    void onApplicationExit(String adSpace);

    void onRenderFailed(String adSpace);

    void spaceDidReceiveAd(String adSpace);

    void spaceDidFailToReceiveAd(String adSpace);

    void onAdClicked(String adSpace);

    void onAdOpened(String adSpace);

    void onVideoCompleted(String adSpace);

    void onRendered(String adSpace);
}
