/*
 * Stand-in for the Millennial Media SDK 5.x (com.millennialmedia.android), which no registry
 * serves. Only the members the tree calls. There are no ads: every request answers, asynchronously
 * on the main looper, requestFailed with no fill.
 * MMInterstitial: never available.
 */
package com.millennialmedia.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MMInterstitial implements MMAd {
    private RequestListener listener;

    public MMInterstitial(Context context) {
    }

    @Override
    public void setApid(String apid) {
    }

    @Override
    public void setListener(RequestListener listener) {
        this.listener = listener;
    }

    @Override
    public void setMMRequest(MMRequest request) {
    }

    public void fetch() {
        new Handler(Looper.getMainLooper()).post(() -> {
            RequestListener l = listener;
            if (l != null) {
                l.requestFailed(this, new MMException(MMException.NO_FILL));
            }
        });
    }

    public boolean isAdAvailable() {
        return false;
    }

    /** Nothing is fetched, so nothing shows. */
    public boolean display() {
        return false;
    }
}
