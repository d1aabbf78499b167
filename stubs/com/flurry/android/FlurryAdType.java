/*
 * Stand-in for the legacy Flurry SDK 6.x with its ads API (com.flurry.android FlurryAgent /
 * FlurryAds), which no registry serves. Only the members the tree calls. There are no ads: every
 * fetch answers, asynchronously on the main looper, spaceDidFailToReceiveAd.
 */
package com.flurry.android;

public enum FlurryAdType {
    VIDEO_TAKEOVER
}
