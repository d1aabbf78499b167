/*
 * Callbacks SpiadManager uses to gather request data and deliver sync results.
 */
package com.lormeren.spiad;

import org.json.JSONObject;

public interface SpiadResponseReceiver {
    void onSpiadDataResponse(SpiadObject content, String version);
    void onSpiadRequestFailed();
    JSONObject spiadRequestingData();
}
