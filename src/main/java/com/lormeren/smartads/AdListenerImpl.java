/*
 * Forwards AdMob ad callbacks to a SmartAd.Listener and passes along the stored view, so the
 * receiver knows which ad fired. Both public fields are set by the owner. Every callback does
 * nothing while listener is null.
 */
package com.lormeren.smartads;

import com.google.android.gms.ads.AdListener;

class AdListenerImpl extends AdListener {
    public SmartAd.Listener listener;
    public Object view;

    @Override
    public void onAdLoaded() {
        if (listener != null)
            listener.onAdLoaded(view);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // The AdMob error code is passed through unchanged.
        if (listener != null)
            listener.onAdFailedToLoad(view, errorCode);
    }

    @Override
    public void onAdOpened() {
        if (listener != null)
            listener.onAdOpened(view);
    }

    @Override
    public void onAdClosed() {
        if (listener != null)
            listener.onAdClosed(view);
    }

    @Override
    public void onAdLeftApplication() {
        if (listener != null)
            listener.onAdLeftApplication(view);
    }
}
