/*
 * Lazily created singleton that returns a fixed library name and version string.
 * ConnectReachability passes both to Logger.create and uses the name to look up its logger.
 */
package com.lormeren.connectreachability.helper;

public class ConnectReachabilityInformationHelper {

    private static ConnectReachabilityInformationHelper instance;

    public static ConnectReachabilityInformationHelper instance() {
        if (instance == null) {
            instance = new ConnectReachabilityInformationHelper();
        }

        return instance;
    }

    /**
     * Gets library name
     *
     * @return
     */
    public String getLibName() {
        return "com.lormeren.connectreachability";
    }

    /**
     * Gets library version
     *
     * @return
     */
    public String getLibVersion() {
        return "1.1.1";
    }
}
