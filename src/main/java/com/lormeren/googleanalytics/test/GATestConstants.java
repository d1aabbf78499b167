/*
 * Holds test case ids, each equal to its constant's name.
 */
package com.lormeren.googleanalytics.test;

public class GATestConstants {

    public static final String TC_GAN_001 = "TC_GAN_001";
    public static final String TC_GAN_002 = "TC_GAN_002";
    public static final String TC_GAN_003 = "TC_GAN_003";

}
