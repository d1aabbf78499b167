/*
 * Stand-in for the Millennial Media SDK 5.x (com.millennialmedia.android), which no registry
 * serves. Only the members the tree calls. There are no ads: every request answers, asynchronously
 * on the main looper, requestFailed with no fill.
 */
package com.millennialmedia.android;

public interface RequestListener {
    void MMAdOverlayLaunched(MMAd mmAd);

    void MMAdOverlayClosed(MMAd mmAd);

    void MMAdRequestIsCaching(MMAd mmAd);

    void requestCompleted(MMAd mmAd);

    void requestFailed(MMAd mmAd, MMException error);

    void onSingleTap(MMAd mmAd);
}
