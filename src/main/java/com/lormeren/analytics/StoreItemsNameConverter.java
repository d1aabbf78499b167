package com.lormeren.analytics;

import android.util.Log;

/**
 * Converts store item ids into shorter names for Firebase events by
 * removing the common product id prefix.
 */
public class StoreItemsNameConverter {
    private static final String TAG = "StoreItemsNameConverter";

    /**
     * Null input logs a warning and returns null. String.replace removes every occurrence, not
     * only a leading one, so "com.lormeren.buracoiap.android.coins_100" becomes "coins_100".
     */
    public String getFirebaseName(String realValue) {
        if (realValue == null) {
            Log.w(TAG, "The param 'realValue' is null. Verify your code!");
            return null;
        }
        return realValue.replace("com.lormeren.buracoiap.android.", "");
    }
}
