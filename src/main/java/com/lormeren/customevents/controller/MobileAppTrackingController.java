/*
 * Hands install and session tracking to the MobileAppTracker SDK. The constructor initializes it
 * with the given id and key and attaches the device's Android ID. setExistingUser flags the user
 * as existing, and onResume passes the resumed activity as referral source before measuring a
 * session. Every register method is empty, so game and ad events reach only the other controllers.
 */
package com.lormeren.customevents.controller;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import com.lormeren.customevents.helper.CustomEventsInformationHelper;
import com.lormeren.logger.Logger;
import com.mobileapptracker.MobileAppTracker;

public class MobileAppTrackingController implements NetworkProtocol {
	
	private MobileAppTracker tracker;
	private Logger logger;


	public MobileAppTrackingController(Context applicationContext, String mobileAppTrackingId, String mobileAppTrackingKey) {
		CustomEventsInformationHelper.instance();
		logger = Logger.getLogger(CustomEventsInformationHelper.getLibName());
				
		// The tracker is created here before any other method runs, since setExistingUser and
		// onResume call it without a null check.
		tracker =  MobileAppTracker.init(applicationContext, mobileAppTrackingId, mobileAppTrackingKey);
		tracker.setAndroidId(Settings.Secure.getString(applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID));		
	}
	
	@Override
	public void setExistingUser() {
		tracker.setExistingUser(true);
	}
	
	@Override
	public void onResume(Activity activity) {
		tracker.setReferralSources(activity);
		tracker.measureSession();
	}
	
	@Override
	public void registerMinutesPlayed(float inThisSection) {
		// Does Nothing
	}

	@Override
	public void registerAppOpenedToday() {
		// Does Nothing
	}

	@Override
	public void registerEndOfGame() {
		// Does Nothing
	}

	@Override
	public void registerCustomEvent(String key, String value) {
		// Does Nothing
	}

	@Override
	public void registerImpressionOfStandardBanner() {
		// Does Nothing
	}

	@Override
	public void registerImpressionOfFullScreen300x250() {
		// Does Nothing
	}

	@Override
	public void registerImpressionOfInterstitial() {
		// Does Nothing
	}

	@Override
	public void registerClickOfStandardBanner() {
		// Does Nothing
	}

	@Override
	public void registerClickOfFullScreen300x250() {
		// Does Nothing
	}

	@Override
	public void registerClickOfInterstitial() {
		// Does Nothing
	}
}
