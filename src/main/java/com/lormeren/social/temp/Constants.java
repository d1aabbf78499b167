/*
 * Supplies a fixed app identifier and a constant Facebook-connect login endpoint for other code.
 */
package com.lormeren.social.temp;

public class Constants {
    public final static String BURACO_APP_ID = "BURACO_REAL_ANDROID";

    public static String getFacebookConnectUrl() {
        return "http://games-site-test.example/site/mobile/login/facebookconnect/v3";
    }
}
