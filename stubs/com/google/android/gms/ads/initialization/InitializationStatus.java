/*
 * Stand-in for the Google Mobile Ads SDK's InitializationStatus (see
 * com.google.android.gms.ads.MobileAds).
 */
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {
    Map<String, Object> getAdapterStatusMap();
}
