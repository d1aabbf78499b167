/*
 * Stand-in for the AdWords conversion tracking SDK (com.google.ads.conversiontracking,
 * GoogleConversionTrackingSdk jar), which no registry serves. Only the members the tree calls.
 * Referrers and remarketing reports are accepted and dropped.
 */
package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.Map;

public class AdWordsRemarketingReporter {
    private AdWordsRemarketingReporter() {
    }

    public static void reportWithConversionId(Context context, String conversionId, Map<String, String> customParameters) {
    }
}
