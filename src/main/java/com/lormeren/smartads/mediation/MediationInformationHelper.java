/*
 * Lazily created shared helper for the mediation adapters that writes every log message to
 * standard output unconditionally and reports the same library name and version strings as
 * SmartAdsInformationHelper.
 */
package com.lormeren.smartads.mediation;

public class MediationInformationHelper {
    private static MediationInformationHelper instance;

    public static MediationInformationHelper instance() {
        if (instance == null) {
            instance = new MediationInformationHelper();
        }
        return instance;
    }

    public static String getLibName() {
        return "com.lormeren.smartads";
    }

    public static String getLibVersion() {
        return "1.7.6" + "." + "NO-SUPERSONIC-DEPENDENCIES";
    }

    public void log(String content) {
        System.out.println(content);
    }
}
