/*
 * Offers a lazily created shared instance that prints messages to standard output, plus static
 * getters for a fixed library name and version.
 */
package com.lormeren.mediation.helper;

public class MediationInformationHelper {

    private static MediationInformationHelper instance;

    public static MediationInformationHelper instance() {
        if (instance == null) {
            instance = new MediationInformationHelper();
        }
        return instance;
    }

    public void log(String msg) {
        System.out.println(msg);
    }

    public static String getLibName() {
        return "com.lormeren.mediation";
    }

    public static String getLibVersion() {
        return "1.0.2";
    }

}
