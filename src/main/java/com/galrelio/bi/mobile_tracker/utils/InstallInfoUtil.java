/*
 * Records install attribution once. saveInstallInfo copies the first-open time and timestamp, the
 * raw referrer, and the parsed source and campaign id into shared preferences, and the getters
 * read them back with fallbacks. The stored source acts as the done flag: while it still reads
 * "unknown", a later call saves again and overwrites the earlier values.
 */
package com.galrelio.bi.mobile_tracker.utils;

import java.util.Iterator;
import java.util.Map;

public class InstallInfoUtil {
    private static String INSTALL_TIME = "install_time";
    private static String INSTALL_TIMESTAMP = "install_timestamp";
    private static String REFERRER_STRING = "referrer_string";
    private static String SOURCE = "source";
    private static String CAMPAIGN_ID = "campaign_id";

    /**
     * Default returned by the referrer, source and campaign getters when nothing is stored;
     * saveInstallInfo compares the stored source against it.
     */
    private static String UNKNOWN = "unknown";

    /**
     * Only the exact keys "source" and "campaignid" are stored, so keys must already be lowercase;
     * other keys are logged and ignored. An empty map still stores the times and the raw referrer.
     */
    public static void saveInstallInfo(Map<String, String> dados, String rawRef) {
        if (!InstallInfoUtil.getSource().equals(UNKNOWN)) {
            return;
        }

        SharedPreferencesUtil.getInstance().saveToSharedPreferences(INSTALL_TIME, PersistentConfigUtil.getFirstOpenTime());
        SharedPreferencesUtil.getInstance().saveToSharedPreferences(INSTALL_TIMESTAMP, PersistentConfigUtil.getFirstOpenTimestamp());
        SharedPreferencesUtil.getInstance().saveToSharedPreferences(REFERRER_STRING, rawRef);

        if (dados.size() > 0) {
            Iterator it = dados.keySet().iterator();
            while (it.hasNext()) {
                String att = (String) it.next();
                String value = dados.get(att);
                TrackerLogs.debugLog("att=" + att + ", value=" + value);

                // Skips missing values and the literal text "null", so neither overwrites a stored
                // value.
                if (value == null || value.equals("null")) {
                    continue;
                }

                switch (att) {
                    case "source":
                        SharedPreferencesUtil.getInstance().saveToSharedPreferences(SOURCE, value);
                        break;
                    case "campaignid":
                        SharedPreferencesUtil.getInstance().saveToSharedPreferences(CAMPAIGN_ID, value);
                        break;
                }
            }
        }
    }

    public static String getInstallTime() {
        // Falls back to the current first-open time when no install time was saved.
        return SharedPreferencesUtil.getInstance().getSavedStringValue(INSTALL_TIME, PersistentConfigUtil.getFirstOpenTime());
    }

    public static String getInstallTimestamp() {
        return SharedPreferencesUtil.getInstance().getSavedStringValue(INSTALL_TIMESTAMP, PersistentConfigUtil.getFirstOpenTimestamp());
    }

    public static String getReferrerString() {
        return SharedPreferencesUtil.getInstance().getSavedStringValue(REFERRER_STRING, UNKNOWN);
    }

    public static String getSource() {
        return SharedPreferencesUtil.getInstance().getSavedStringValue(SOURCE, UNKNOWN);
    }

    public static String getCampaignId() {
        return SharedPreferencesUtil.getInstance().getSavedStringValue(CAMPAIGN_ID, UNKNOWN);
    }

    /**
     * Each getter reads preferences anew, so the dump shows what is stored at call time.
     */
    public static String printInstallInfo() {
        String output = "InstallInfoUtil{";
        output += "installTime=" + InstallInfoUtil.getInstallTime();
        output += ", installTimestamp=" + InstallInfoUtil.getInstallTimestamp();
        output += ", referrerString=" + InstallInfoUtil.getReferrerString();
        output += ", source=" + InstallInfoUtil.getSource();
        output += ", campaignId=" + InstallInfoUtil.getCampaignId() + "}";

        return output;
    }
}
