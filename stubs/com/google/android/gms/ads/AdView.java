/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads 19.x, which
 * carries both the legacy and the new API), which no registry serves. Only the members the tree
 * calls. There are no ads here: every load fails with no fill (ERROR_CODE_NO_FILL), answered
 * asynchronously on the main looper, so the callers' own no-ad paths run.
 * AdView: an empty banner view; loadAd answers onAdFailedToLoad(ERROR_CODE_NO_FILL).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public String getMediationAdapterClassName() {
        return null;
    }

    /**
     * Size and ad unit id are not checked, where the SDK throws IllegalStateException if either is
     * unset.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener l = adListener;
            if (l != null) {
                l.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        adListener = null;
    }
}
