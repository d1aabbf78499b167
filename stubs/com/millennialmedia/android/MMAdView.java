/*
 * Stand-in for the Millennial Media SDK 5.x (com.millennialmedia.android), which no registry
 * serves. Only the members the tree calls. There are no ads: every request answers, asynchronously
 * on the main looper, requestFailed with no fill.
 * MMAdView: an empty banner view.
 */
package com.millennialmedia.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public final class MMAdView extends FrameLayout implements MMAd {
    private RequestListener listener;

    public MMAdView(Context context) {
        super(context);
    }

    public void setWidth(int width) {
    }

    public void setHeight(int height) {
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

    public void getAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            RequestListener l = listener;
            if (l != null) {
                l.requestFailed(this, new MMException(MMException.NO_FILL));
            }
        });
    }
}
