/*
 * Holds the app id that several server paths and the billing defaults build on.
 */
package com.galrelio.buraco;

public class BuracoConstants {
    
    public static final String BURACO_APP_ID = "BURACO_REAL_ANDROID";

}
