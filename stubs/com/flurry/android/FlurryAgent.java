/*
 * Stand-in for the legacy Flurry SDK 6.x with its ads API (com.flurry.android FlurryAgent /
 * FlurryAds), which no registry serves. Only the members the tree calls. There are no ads: every
 * fetch answers, asynchronously on the main looper, spaceDidFailToReceiveAd.
 * FlurryAgent: analytics calls are accepted and dropped.
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
    private FlurryAgent() {
    }

    public static void init(Context context, String apiKey) {
    }

    public static void setUserId(String userId) {
    }

    public static void setAge(int age) {
    }

    public static void setGender(byte gender) {
    }
}
