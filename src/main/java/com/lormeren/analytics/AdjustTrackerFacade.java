package com.lormeren.analytics;

import android.content.Context;

import com.lormeren.android.adjusttracker.AdjustTracker;

import java.util.Map;

/**
 * This class was created to facilitate of usages. The developer can call
 * this class to send all Adjust Events.
 */
public class AdjustTrackerFacade {

	/**
	 * Sends the event with a null parameter map. The event is an int id, not a name from Event.
	 */
	public static void trackGeneric(final Context context, int event) {
        trackGeneric(context, event, null);
    }

	public static void trackGeneric(final Context context, int event,
            Map<String, String> parameters) {
        // The loader closes over the caller's context and returns it whenever AdjustTracker asks
        // for one.
        AdjustTracker.getInstance(new AdjustTracker.ContextLoader() {

            @Override
            public Context loadContext() {
                return context;
            }
        }).getEasyMode().trackGenericEvent(event, parameters);
    }

}
