/*
 * Supplies a lazily created shared instance, and fixed library name and version strings through
 * static getters that need no instance.
 */
package com.lormeren.googleanalytics.helper;

public class GoogleAnalyticsInformationHelper {

    private static GoogleAnalyticsInformationHelper instance;

    public static GoogleAnalyticsInformationHelper instance() {
        if (instance == null) {
            instance = new GoogleAnalyticsInformationHelper();
        }
        return instance;
    }

    public static String getLibName() {
        return "com.lormeren.googleanalytics";
    }

    public static String getLibVersion() {
        return "1.2.0";
    }
}
