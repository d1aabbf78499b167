/*
 * Holds logger test case ids, each equal to its constant's name.
 */
package com.lormeren.logger.test;

public final class LogTestConstants {

    public static final String TC_LOG_001 = "TC_LOG_001";
    public static final String TC_LOG_002 = "TC_LOG_002";
    public static final String TC_LOG_003 = "TC_LOG_003";

}
