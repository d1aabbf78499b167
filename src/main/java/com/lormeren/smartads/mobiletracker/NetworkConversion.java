/*
 * Maps the class name of a mediation adapter to a short network label, using exact string
 * comparison. A null input returns null, and any class name not listed returns UNKNOWN. The input
 * is logged before it is mapped.
 */
package com.lormeren.smartads.mobiletracker;

import com.lormeren.smartads.helper.SmartAdsInformationHelper;

public class NetworkConversion {
	public static String convert(String networkClass) {
		SmartAdsInformationHelper.instance().log(String.format("(%s) network class: %s", NetworkConversion.class.getName(), networkClass));
		
		String network = null;
		
		if (networkClass == null) {
			network = null;
		} else if ("com.lormeren.smartads.mediation.AdColonyMediation".equals(networkClass)) {
			network = "AD_COLONY";
		} else if ("com.google.ads.mediation.facebook.FacebookAdapter".equals(networkClass)) {
			network = "AUDIENCE_NETWORK";
		} else if ("com.google.ads.mediation.flurry.FlurryAdapter".equals(networkClass)) {
			network = "FLURRY";
		} else if ("com.lormeren.smartads.mediation.CustomMopubBanner".equals(networkClass) || "com.lormeren.smartads.mediation.CustomMopubInter".equals(networkClass)) {
			network = "MOPUB";
		} else if ("com.lormeren.smartads.mediation.CustomMillennialBanner".equals(networkClass) || "com.lormeren.smartads.mediation.CustomMillennialInter".equals(networkClass)) {
			network = "MILLENNIAL_MEDIA";
		} else if ("com.lormeren.smartads.mediation.SmartAdCustomVungle".equals(networkClass)) {
			network = "VUNGLE";
		} else if ("com.lormeren.smartads.mediation.SmartAdCustomAdxStandard".equals(networkClass) || "com.lormeren.smartads.mediation.SmartAdCustomAdxFullScreen".equals(networkClass)) {
			network = "ADX";
		} else if ("com.lormeren.smartads.mediation.CustomChartboostInter".equals(networkClass)) {
			network = "CHARTBOOST";
		} else if ("com.lormeren.smartads.mediation.CustomAppLovinBanner".equals(networkClass) || "com.lormeren.smartads.mediation.CustomAppLovinInter".equals(networkClass)) {
			network = "APP_LOVIN";
		} else {
			// Unmatched names, including an empty string, end up here, which keeps null reserved
			// for null input.
			network = "UNKNOWN";
		}
		return network;
	}
}
