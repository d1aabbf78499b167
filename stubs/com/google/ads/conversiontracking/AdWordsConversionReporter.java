/*
 * Stand-in for the AdWords conversion tracking SDK (com.google.ads.conversiontracking,
 * GoogleConversionTrackingSdk jar), which no registry serves. Only the members the tree calls.
 * Referrers and remarketing reports are accepted and dropped.
 */
package com.google.ads.conversiontracking;

import android.content.Context;
import android.net.Uri;

public class AdWordsConversionReporter {
    private AdWordsConversionReporter() {
    }

    public static boolean registerReferrer(Context context, Uri uri) {
        // This is always false whatever the uri holds, and nothing is registered.
        return false;
    }
}
