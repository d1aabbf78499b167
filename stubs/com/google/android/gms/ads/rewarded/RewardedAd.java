/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads 19.x, which
 * carries both the legacy and the new API), which no registry serves. Only the members the tree
 * calls. There are no ads here: every load fails with no fill (ERROR_CODE_NO_FILL), answered
 * asynchronously on the main looper, so the callers' own no-ad paths run. rewarded.RewardedAd:
 * load answers onAdFailedToLoad(no fill); no instance is ever handed out. Only a test may change
 * that, with setTestAdClosedUnrewarded(true): then a load hands out an ad whose show is closed by
 * the user at once, before the reward (showed, then dismissed; no reward); or with
 * setTestAdWatched(true): then a load hands out an ad that is watched to its end (showed, the
 * reward earned through the OnUserEarnedRewardListener, then dismissed). There is no ad unit to
 * give the reward a type and an amount, so the listener gets a null RewardItem.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public abstract class RewardedAd {
    private static boolean testAdClosedUnrewarded = false;
    private static boolean testAdWatched = false;

    /** Test-only switch: true makes later loads hand out an ad the user closes before the reward. */
    public static void setTestAdClosedUnrewarded(boolean closedUnrewarded) {
        testAdClosedUnrewarded = closedUnrewarded;
    }

    /** Test-only switch: true makes later loads hand out an ad the user watches to its end. */
    public static void setTestAdWatched(boolean watched) {
        testAdWatched = watched;
    }

    /**
     * adUnitId and adRequest are ignored; the real SDK sends the request for that ad unit.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest, final RewardedAdLoadCallback callback) {
        if (testAdClosedUnrewarded || testAdWatched) {
            final boolean watched = testAdWatched;
            new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(new TestAd(watched)));
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill (ads stand-in)", "com.google.android.gms.ads")));
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity, OnUserEarnedRewardListener listener);

    private static final class TestAd extends RewardedAd {
        private final boolean watched;
        private FullScreenContentCallback callback;

        TestAd(boolean watched) {
            this.watched = watched;
        }

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }

        @Override
        public void show(Activity activity, OnUserEarnedRewardListener listener) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (callback != null) {
                    callback.onAdShowedFullScreenContent();
                }
                if (watched) {
                    // The real SDK passes a RewardItem here; a listener that reads its type or
                    // amount fails on this null.
                    listener.onUserEarnedReward(null);
                }
                if (callback != null) {
                    callback.onAdDismissedFullScreenContent();
                }
            });
        }
    }
}
