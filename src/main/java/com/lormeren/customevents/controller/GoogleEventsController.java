/*
 * Keeps a running total for each event key and reports the newest total, with the application
 * name, to AdWords remarketing under the configured conversion id. The totals and the queue of
 * pending custom events are two maps, restored from default shared preferences as JSON at
 * construction and saved after every change. Reports go out only while reachability says a
 * connection is available. Queued custom events wait for such a call, while a total that fails to
 * send is only logged and goes out again on its next update.
 */
package com.lormeren.customevents.controller;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.lormeren.connectreachability.ConnectReachability;
import com.lormeren.customevents.helper.CustomEventsInformationHelper;
import com.lormeren.customevents.model.Event;
import com.lormeren.logger.Logger;
import com.google.ads.conversiontracking.AdWordsRemarketingReporter;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Set;

public class GoogleEventsController implements NetworkProtocol {
	
	/**
	 * Preference keys under which the two maps are stored as JSON; changing either one loses the
	 * previously saved data.
	 */
	private static final String ACCUMULATED_EVENTS_KEY = "GoogleAccumulatedEventsKey";
	private static final String CUSTOM_EVENTS_KEY = "GoogleCustomEventsKey";
	
	private Context appCtx;
	private Logger logger;

	//Events that keep relevant information to the user and need to be stored locally
	private HashMap<String, Object> accumulatedEvents;
	/**
	 * Custom key/value pairs waiting to be sent; the map is emptied only after a send attempt made
	 * while connected.
	 */
	private HashMap<String, String> customEvents;
	private String application;
	private String conversionId;
	
	/**
	 * The application context is kept rather than the given one. The reachability singleton is
	 * created here because the send methods later call its instance(). Saved events are loaded
	 * before any register call can run, since those methods read and update both maps.
	 */
	public GoogleEventsController(Context appContext, String application, String conversionId) {
		appCtx = appContext.getApplicationContext();
		ConnectReachability.createInstance(appCtx);
		logger = Logger.getLogger(CustomEventsInformationHelper.getLibName());
		
		this.application = application;
		this.conversionId = conversionId;
		
		loadSavedEvents();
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
		// Absent on first use; values reloaded through Gson come back as Double
		Number previousTotal = (Number) accumulatedEvents.get(Event.EVENT_KEY_TOTAL_MINUTES_IN_APP);
		// For example, a stored 3.0 plus 1.5 gives 4.5, which is sent as "4.5". Formatting uses
		// the default locale, so the decimal separator can differ.
		float total = (previousTotal == null ? 0f : previousTotal.floatValue()) + inThisSection;
		accumulatedEvents.put(Event.EVENT_KEY_TOTAL_MINUTES_IN_APP, total);
		// Each update sends the new total, then flushes queued custom events, then saves. Saving
		// last records both the new total and the emptied queue.
		checkAndSendEvent(Event.EVENT_KEY_TOTAL_MINUTES_IN_APP, String.format("%.1f", total));
		checkAndSendCurrentCustomEvents();
		saveCurrentEvents();
	}

	@Override
	public void registerAppOpenedToday() {
		incrementAndSendAccumulatedEvent(Event.EVENT_KEY_TOTAL_DAYS_PLAYED);
	}

	@Override
	public void registerEndOfGame() {
		incrementAndSendAccumulatedEvent(Event.EVENT_KEY_TOTAL_GAMES_FINISHED);
	}
	
	@Override
	public void registerImpressionOfStandardBanner() {
		incrementAndSendAccumulatedEvent(Event.EVENT_KEY_TOTAL_STANDARD_BANNER_IMPRESSIONS);
	}

	@Override
	public void registerImpressionOfInterstitial() {
		incrementAndSendAccumulatedEvent(Event.EVENT_KEY_TOTAL_INTERSTITIAL_IMPRESSIONS);
	}
	
	@Override
	public void registerImpressionOfFullScreen300x250() {
		incrementAndSendAccumulatedEvent(Event.EVENT_KEY_TOTAL_FULLSCREEN_300_X_250_IMPRESSIONS);
	}
	
	@Override
	public void registerClickOfStandardBanner() {
		incrementAndSendAccumulatedEvent(Event.EVENT_KEY_TOTAL_STANDARD_BANNER_CLICKS);
	}

	@Override
	public void registerClickOfInterstitial() {
		incrementAndSendAccumulatedEvent(Event.EVENT_KEY_TOTAL_INTERSTITIAL_CLICKS);
	}
	
	@Override
	public void registerClickOfFullScreen300x250() {
		incrementAndSendAccumulatedEvent(Event.EVENT_KEY_TOTAL_FULLSCREEN_300_X_250_CLICKS);
	}

	@Override
	public void registerCustomEvent(String key, String value) {
		// A second value for the same key before a flush replaces the first, so only the latest
		// value is sent.
		customEvents.put(key, value);
		
		checkAndSendCurrentCustomEvents();
		saveCurrentEvents();
	}
	
	private void incrementAndSendAccumulatedEvent(String key) {
		// Absent on first use; values reloaded through Gson come back as Double
		Number valueToIncrement = (Number) accumulatedEvents.get(key);
		// A reloaded 7.0 becomes 7, so the stored value is 8 as an Integer and is sent as "8".
		Integer incrementedValue = (valueToIncrement == null ? 0 : valueToIncrement.intValue()) + 1;
		accumulatedEvents.put(key, incrementedValue);
		checkAndSendEvent(key, String.format("%d", incrementedValue.longValue()));
		checkAndSendCurrentCustomEvents();
		saveCurrentEvents();
	}
	
	/**
	 * Sends the event to Google if there is any connection available; only logs otherwise
	 */
	private void checkAndSendEvent(Object key, String value) {
		if (ConnectReachability.instance().isConnected()) {			
			logger.debug(
					String.format("(%s) Sending event to google:", getClass().getName()));	
			HashMap<String, String> params = new HashMap<String,String>();
			params.put(Event.EVENT_KEY_APPLICATION, application);
			params.put((String) key, value);
			
			Set<String> keys = params.keySet();
			for (Object k : keys) {
				String v = params.get(k);
				logger.debug(String.format("%s -> %s", k, v));
			}
			
			AdWordsRemarketingReporter.reportWithConversionId(appCtx, conversionId, params);

		}
		else {
			logger.debug("(%s) Could not send event to Google since there is no connection available.");	
		}
	}
	
	/**
	 * Sends the stored custom events if there is a connection available
	 */
	private void checkAndSendCurrentCustomEvents() {
		if (ConnectReachability.instance().isConnected()) {
			Set<String> keys = customEvents.keySet();
			for (String key : keys) {
				String value = customEvents.get(key);
				checkAndSendEvent(key, value);
			}
			// Cleared after the loop rather than inside it, because removing entries while
			// iterating the key set would throw ConcurrentModificationException.
			customEvents.clear();
		}
	}
	
	/**
	 * Loads previously stored accumulated and custom events or creates new
	 * ones for the current session
	 */
	private void loadSavedEvents() {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appCtx);
		Gson gson = new Gson();
		
		String serializedAccumulatedEvents = sharedPref.getString(ACCUMULATED_EVENTS_KEY, null);
		if (serializedAccumulatedEvents != null) {
			// Parsed into a raw HashMap, so the entry types follow the JSON rather than the
			// declared generics.
			accumulatedEvents = gson.fromJson(serializedAccumulatedEvents, HashMap.class);
		}
		else {
			accumulatedEvents = new HashMap<String, Object>();
		}
		
		String serializedCustomEvents = sharedPref.getString(CUSTOM_EVENTS_KEY, null);
		if (serializedCustomEvents != null) {
			customEvents = gson.fromJson(serializedCustomEvents, HashMap.class);
		}
		else {
			customEvents = new HashMap<String, String>();
		}
	}
	
	/**
	 * Saves the current accumulated and queued custom events to persistence
	 */
	private void saveCurrentEvents() {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appCtx);		
		Editor ed = sharedPref.edit();
		Gson gson = new Gson();
		String serializedAccumulatedEvents =gson.toJson(accumulatedEvents);
		ed.putString(ACCUMULATED_EVENTS_KEY, serializedAccumulatedEvents);
		String serializedCustomEvents = gson.toJson(customEvents);
		ed.putString(CUSTOM_EVENTS_KEY, serializedCustomEvents);
		// apply() writes asynchronously and returns at once, so register calls do not wait on
		// disk.
		ed.apply();
	}
}
