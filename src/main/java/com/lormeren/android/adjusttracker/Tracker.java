package com.lormeren.android.adjusttracker;

import android.content.Context;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import java.util.Map;

/**
 * Helper class wrapping all bunch of utilities needed to send the tracker information to the
 * adjust server.
 * 
 * WARNING! - This class is package local only without access from outside this package!
 * From outside use {@code AdjustTracker} instead.
 * 
 *
 */
/*package*/ final class Tracker {

	/**
	 * Tag for messages sent from this helper, as opposed to AdjustTracker.
	 */
	private static final String TAG = "Tracker";

	/**
	 * Call this method with {@code R.string.adjust_event_...} XML string resource ID 
	 * to track some default tracker Adjust event without any callback parameter or partner parameter.
	 * 
	 * @param contextLoader
	 * The ContextLoader to load {link android.content.Context Context}.
	 * 
	 * @param eventKeyStringId
	 * The event key of the event defined under string resources.
	 */
	static void trackEvent(AdjustTracker.ContextLoader contextLoader, int eventKeyStringId) {
		// Both maps are null, so the event goes out with no parameters.
		trackEvent(contextLoader, eventKeyStringId, null, null);
	}

	/**
	 * Call this method with {@code R.string.adjust_event_...} XML string resource ID 
	 * to track some default tracker Adjust event with callback parameters.
	 * 
	 * @param contextLoader
	 * The ContextLoader to load {link android.content.Context Context}.
	 * 
	 * @param eventKeyStringId
	 * The event key of the event defined under string resources.
	 * 
	 * @param callbackParams 
	 * A map containing the user customer callback parameters that will be sent to the Adjust servers.
	 * The key of this map needs to be the name of the parameter
	 * and the values need to be the values in string format.
	 */
	static void trackEventWithCallbackParams(AdjustTracker.ContextLoader contextLoader, int eventKeyStringId, Map<String, String> callbackParams) {
		// The partner map is null, so only callback parameters are added.
		trackEvent(contextLoader, eventKeyStringId, callbackParams, null);
	}

	/**
	 * Call this method with {@code R.string.adjust_event_...} XML string resource ID 
	 * to track some default tracker Adjust event with partner parameters.
	 * 
	 * @param contextLoader
	 * The ContextLoader to load {link android.content.Context Context}.
	 * 
	 * @param eventKeyStringId
	 * The event key of the event defined under string resources.
	 * 
	 * @param partnerParams 
	 * A map containing the user customer partner parameters that will be sent to the Adjust servers.
	 * The key of this map needs to be the name of the parameter
	 * and the values need to be the values in string format.
	 */
	static void trackEventWithPartnerParams(AdjustTracker.ContextLoader contextLoader, int eventKeyStringId, Map<String, String> partnerParams) {
		// The callback map is null, so only partner parameters are added.
		trackEvent(contextLoader, eventKeyStringId, null, partnerParams);
	}

	/**
	 * Call this method with {@code R.string.adjust_event_...} XML string resource ID 
	 * to track some default tracker Adjust event.
	 * 
	 * <p>This is a convinience method and need to be used only when
	 * you want to track an event with callback and partner params.</p>
	 * 
	 * @param contextLoader
	 * The ContextLoader to load {link android.content.Context Context}.
	 * 
	 * @param eventKeyStringId 
	 * The event key of the event defined under string resources.
	 * 
	 * @param callbackParams 
	 * A map containing the user customer callback parameters that will be sent to the Adjust servers.
	 * The key of this map needs to be the name of the parameter
	 * and the values need to be the values in string format.
	 * 
	 * @param partnerParams 
	 * A map containing the user customer partner parameters that will be sent to the Adjust servers.
	 * The key of this map needs to be the name of the parameter
	 * and the values need to be the values in string format.
	 */
	static void trackEvent(AdjustTracker.ContextLoader contextLoader, int eventKeyStringId, Map<String, String> callbackParams, Map<String, String> partnerParams) {
		
		// Check ContextLoader param
		if (contextLoader == null) {
			// A failure here is only logged, so tracking calls never throw for a missing loader or
			// context.
			Logger.logError(TAG, "ERROR! - Param AdjustTracker.ContextLoader cannot be null!");
			return;
		}
		
		// Get the app Context from the contextLoader param
		Context context = contextLoader.loadContext();
		
		// Check Context param
		if (context == null) {
			// The context is loaded on every call, so the loader must keep returning a valid
			// context for as long as events are tracked.
			Logger.logError(TAG, "ERROR! - AdjustTracker.ContextLoader.loadContext() is returning null!");
			return;
		}
		
		// Track the Adjust event
		String eventToken = context.getString(eventKeyStringId);
		// A null or empty resource value means the token was never set up. The event is dropped,
		// and the resource name is logged so it can be found.
		if (TextUtils.isEmpty(eventToken)) {
			Logger.logWarn(TAG, String.format(	"WARNING! - Resource '%s' cannot be null. "
					+ "Populate this resource with your correct Adjust event token!", context.getResources().getResourceName(eventKeyStringId)));

		} else {
			// The string value of the resource is the Adjust event token; the resource name only
			// appears in the logs.
			AdjustEvent adjustEvent = new AdjustEvent(eventToken);
			Logger.logInfo(TAG, String.format("Tracking event '%s' with token '%s'.", context.getResources().getResourceName(eventKeyStringId), eventToken));

			// A null map is skipped, and an empty map adds nothing. Each key's value is looked up
			// from the map as the loop goes.
			if (callbackParams != null) {
				for (String key : callbackParams.keySet()) {
					Logger.logInfo(TAG, "    With Callback Parameters: [name:] " + key + ",  [value:] " + callbackParams.get(key));
					adjustEvent.addCallbackParameter(key, callbackParams.get(key));
				}
			}

			// The same rules apply to partner parameters. Callback and partner sets are filled
			// independently, even from the same map.
			if (partnerParams != null) {
				for (String key : partnerParams.keySet()) {
					Logger.logInfo(TAG, "    With Partner Parameters: [name:] " + key + ",  [value:] " + partnerParams.get(key));
					adjustEvent.addPartnerParameter(key, partnerParams.get(key));
				}
			}

			// Sent once, after both parameter sets have been added; parameters added afterwards
			// would not be included.
			Adjust.trackEvent(adjustEvent);
		}
	}
}
