/*
 * Receives the install referrer broadcast, splits its "referrer" extra into key=value pairs, and
 * hands them with the raw text to InstallInfoUtil for storage.
 */
package com.galrelio.bi.mobile_tracker.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class InstallReferrerUtil extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        TrackerLogs.logMessage(TrackerLogs.ActionTag.REFERRER_TAG, "Intent Received");

        TrackerLogs.debugLog("Context=" + context + " / Intent=" + intent);

        Bundle extras = intent.getExtras();
        String referrerValue = extras.getString("referrer");
        TrackerLogs.debugLog("Referrer is: " + referrerValue);

        if (referrerValue != null) {
            Map<String, String> referrerInfo = new HashMap<>();

            // The whole referrer is lowercased, values included. It is only split into pairs when
            // "source" appears anywhere in it; otherwise an empty map is saved along with the raw
            // text.
            String lowerReferrer = referrerValue.toLowerCase();
            if (lowerReferrer.contains("source")) {
                String refs[] = lowerReferrer.split("&");
                // A referrer with no '&' yields a single pair, which is parsed like any other
                // pair.
                if (refs.length > 0) {
                    for (int i = 0; i < refs.length; i++) {
                        // "source=ads&campaignid=42" gives {source=ads, campaignid=42}. A pair
                        // with no "=" is dropped, and "a=b=c" keeps only "b".
                        String att[] = refs[i].split("=");

                        if (att.length > 1) {
                            referrerInfo.put(att[0], att[1]);
                        }
                    }
                }
            }

            // The context is set here because SharedPreferencesUtil drops every write while it has
            // none.
            SharedPreferencesUtil.getInstance().setApplicationContext(context);
            InstallInfoUtil.saveInstallInfo(referrerInfo, referrerValue);
        }
    }
}
