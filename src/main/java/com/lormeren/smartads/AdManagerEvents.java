/*
 * Static in-process event bus that maps event name strings to lists of listeners. post calls each
 * listener registered for that name synchronously on the calling thread, in registration order.
 * Listeners are kept until they are explicitly unregistered, and the map is shared by all callers.
 */
package com.lormeren.smartads;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdManagerEvents {

    public interface AdManagerEventsListener {
        void onPostedEvent(String event, HashMap<String, Object> userInfo);
    }

    public static final String ON_BANNER_METRICS = "konBannerMetrics";
    public static final String ON_DISMISS_SCREEN = "konDismissScreen";
    public static final String ON_FAILED_TO_RECEIVE_AD = "konFailedToReceiveAd";
    public static final String ON_LEAVE_APPLICATION = "konLeaveApplication";
    public static final String ON_NO_FILL = "konNoFill";
    public static final String ON_PRESENT_SCREEN = "konPresentScreen";
    public static final String ON_READY_TO_PRESENT = "konReadyToPresent";
    public static final String ON_RECEIVE_AD = "konReceiveAd";
    public static final String ADS_NOT_REMOVED = "kadsNotRemoved";
    public static final String ADS_NOT_RESTORED = "kadsNotRestored";
    public static final String ADS_REMOVED = "kadsRemoved";
    public static final String ADS_RESTORED = "kadsRestored";
    public static final String ADS_REMOVE_CANCELED = "kadsRemoveCanceled";
    public static final String ADS_READY = "kadsReady";

    /**
     * Holds one listener list per event name; a name with no registrations has no entry.
     */
    private static HashMap<String,List<AdManagerEventsListener>> listHashMap = new HashMap<>();

    /**
     * Does nothing for an event with no listeners. A listener must not register or unregister for
     * the same event from inside onPostedEvent, because the list is being iterated at that moment.
     */
    public static void post(String event, HashMap<String, Object> userInfo) {
        List<AdManagerEventsListener> listeners = listHashMap.get(event);
        if (listeners != null) {
            for (AdManagerEventsListener listener: listeners) {
                listener.onPostedEvent(event, userInfo);
            }
        }
    }

    public static void post(String event) {
        post(event, null);
    }

    /**
     * Duplicates are not checked, so registering the same listener twice makes each post call it
     * twice.
     */
    public static void registerListener(AdManagerEventsListener listener, String event) {
        List<AdManagerEventsListener> listeners = listHashMap.get(event);
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
        listHashMap.put(event, listeners);
    }

    /**
     * Removes one occurrence. A list emptied by that removal stays in the map, and it is dropped
     * only on a later call for a listener it no longer contains. For example, register A,
     * unregister A, then unregister A again removes the entry.
     */
    public static void unregisterListener(AdManagerEventsListener listener, String event) {
        List<AdManagerEventsListener> listeners = listHashMap.get(event);
        if (listeners != null && listeners.contains(listener)) {
            listeners.remove(listener);
            listHashMap.put(event, listeners);
        } else if (listeners != null && listeners.size() == 0) {
            listHashMap.remove(event);
        }
    }
}
