/*
 * Forwards each engagement and ad event to the Facebook app-events logger as soon as it is
 * reported, then writes a debug line that names the class and the event. Nothing is stored or
 * queued locally, so every call reaches the SDK logger on its own. Totals are left to the
 * receiving side rather than counted here. The two session hooks are left empty.
 */
package com.lormeren.customevents.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.lormeren.customevents.helper.CustomEventsInformationHelper;
import com.lormeren.customevents.model.Event;
import com.lormeren.logger.Logger;

public class FacebookEventsController implements NetworkProtocol {
	
	private Logger logger;

	private AppEventsLogger appEventsLogger;
	
	/**
	 * Builds the SDK logger once from the given context, and every register method uses this one
	 * instance. The library logger is looked up by the shared library name, so all controllers log
	 * under one tag.
	 */
	public FacebookEventsController(Context appCtx) {
		CustomEventsInformationHelper.instance();
		logger = Logger.getLogger(CustomEventsInformationHelper.getLibName());
		appEventsLogger = AppEventsLogger.newLogger(appCtx);
	}

	@Override
	public void setExistingUser() {
		//nothing to do
	}

	@Override
	public void onResume(Activity activity) {
		//nothing to do
	}

	@Override
	public void registerMinutesPlayed(float inThisSection) {
		// The float widens to a double and is sent as the value to sum. A call with 2.5 therefore
		// adds 2.5 to this event's total on the receiving side instead of adding one occurrence.
		appEventsLogger.logEvent(Event.EVENT_KEY_TOTAL_MINUTES_IN_APP, inThisSection);
		logger.debug(
				String.format("(%s) Log Facebook Event: %s (valueToSum: %f)", 
						getClass().getName(), 
						Event.EVENT_KEY_TOTAL_MINUTES_IN_APP,
						inThisSection));
	}
	@Override
	public void registerAppOpenedToday() {
		// Logged with no value, so each call counts as one occurrence.
		appEventsLogger.logEvent(Event.EVENT_KEY_TOTAL_DAYS_PLAYED);
		logger.debug(
				String.format("(%s) Log Facebook Event: %s", 
						getClass().getName(), 
						Event.EVENT_KEY_TOTAL_DAYS_PLAYED));
	}

	@Override
	public void registerEndOfGame() {
		appEventsLogger.logEvent(Event.EVENT_KEY_TOTAL_GAMES_FINISHED);
		logger.debug(
				String.format("(%s) Log Facebook Event: %s", 
						getClass().getName(), 
						Event.EVENT_KEY_TOTAL_GAMES_FINISHED));
	}
	
	@Override
	public void registerImpressionOfStandardBanner() {
		appEventsLogger.logEvent(Event.EVENT_KEY_TOTAL_STANDARD_BANNER_IMPRESSIONS);
		logger.debug(
				String.format("(%s) Log Facebook Event: %s", 
						getClass().getName(), 
						Event.EVENT_KEY_TOTAL_STANDARD_BANNER_IMPRESSIONS));
	}

	@Override
	public void registerImpressionOfFullScreen300x250() {
		appEventsLogger.logEvent(Event.EVENT_KEY_TOTAL_FULLSCREEN_300_X_250_IMPRESSIONS);
		logger.debug(
				String.format("(%s) Log Facebook Event: %s", 
						getClass().getName(), 
						Event.EVENT_KEY_TOTAL_FULLSCREEN_300_X_250_IMPRESSIONS));
	}
	
	@Override
	public void registerImpressionOfInterstitial() {
		appEventsLogger.logEvent(Event.EVENT_KEY_TOTAL_INTERSTITIAL_IMPRESSIONS);
		logger.debug(
				String.format("(%s) Log Facebook Event: %s", 
						getClass().getName(), 
						Event.EVENT_KEY_TOTAL_INTERSTITIAL_IMPRESSIONS));
	}
	
	@Override
	public void registerClickOfStandardBanner() {
		appEventsLogger.logEvent(Event.EVENT_KEY_TOTAL_STANDARD_BANNER_CLICKS);
		logger.debug(
				String.format("(%s) Log Facebook Event: %s", 
						getClass().getName(), 
						Event.EVENT_KEY_TOTAL_STANDARD_BANNER_CLICKS));
	}

	@Override
	public void registerClickOfFullScreen300x250() {
		appEventsLogger.logEvent(Event.EVENT_KEY_TOTAL_FULLSCREEN_300_X_250_CLICKS);
		logger.debug(
				String.format("(%s) Log Facebook Event: %s", 
						getClass().getName(), 
						Event.EVENT_KEY_TOTAL_FULLSCREEN_300_X_250_CLICKS));
	}
	
	@Override
	public void registerClickOfInterstitial() {
		appEventsLogger.logEvent(Event.EVENT_KEY_TOTAL_INTERSTITIAL_CLICKS);
		logger.debug(
				String.format("(%s) Log Facebook Event: %s", 
						getClass().getName(), 
						Event.EVENT_KEY_TOTAL_INTERSTITIAL_CLICKS));
	}
	
	@Override
	public void registerCustomEvent(String key, String value) {
		// The key is used twice, as the event name and as the name of its single string parameter.
		// For example, registerCustomEvent("level", "3") logs event "level" with the parameter
		// level = "3".
		Bundle params = new Bundle();
		params.putString(key, value);
		
		appEventsLogger.logEvent(key, params);
		logger.debug(
				String.format("(%s) Log Facebook Event: %s (parameter: %s -> %s)", 
						getClass().getName(), 
						key,
						key, 
						value));
	}
}
