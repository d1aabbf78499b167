/*
 * Turns an incoming broadcast's extras into a MarketingEvent and hands it to the callback supplied
 * at construction. Only an "eventType" extra equal to adClick or adImpression produces an event.
 * Anything else reaches the callback as null, so the callback must handle null on every call.
 */
package com.galrelio.bi.mobile_tracker.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galrelio.bi.mobile_tracker.interfaces.CallbackInterface;
import com.galrelio.bi.mobile_tracker.utils.TrackerLogs;

/**
 *  Gets the marketing broadcast from SmartAds and returns the MarketingEvent
 *  to the CallbackInterface.
 */
public class MarketingBroadcastReceiver extends BroadcastReceiver {

    public static String SMARTADS_BROADCAST_INTENT = "com.lormeren.smartad.eventBroadcast";
    private CallbackInterface broadcastReceivedCallback;

    public MarketingBroadcastReceiver(CallbackInterface callback) {
        broadcastReceivedCallback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        TrackerLogs.debugLog("Context=" + context + " / Intent=" + intent);

        Bundle eventInfo = intent.getExtras();
        // Replacing absent extras with an empty Bundle lets the reads below return null rather
        // than throw.
        if (eventInfo == null)
            eventInfo = new Bundle();
        // The extra names are MarketingEvent's public key constants; a missing extra becomes a
        // null property value in the event.
        String tag = eventInfo.getString(MarketingEvent.TAG);
        String adPlacement = eventInfo.getString(MarketingEvent.AD_PLACEMENT);
        String adFormat = eventInfo.getString(MarketingEvent.AD_FORMAT);
        String adNetwork = eventInfo.getString(MarketingEvent.AD_NETWORK);
        String screenName = eventInfo.getString(MarketingEvent.SCREEN_NAME);
        String resolution = eventInfo.getString(MarketingEvent.RESOLUTION);
        String broadcastEvent = eventInfo.getString("eventType");


        MarketingEvent receivedEvent = null;
        // Missing extras or a missing "eventType" value give the callback null.
        if (MarketingEvent.EventName.AD_CLICK.value.equals(broadcastEvent))
            receivedEvent = new MarketingEvent(MarketingEvent.EventName.AD_CLICK, adNetwork, adFormat,
                    tag, adPlacement, resolution, screenName);
        else if (MarketingEvent.EventName.AD_IMPRESSION.value.equals(broadcastEvent)) {
            receivedEvent = new MarketingEvent(MarketingEvent.EventName.AD_IMPRESSION, adNetwork, adFormat,
                    tag, adPlacement, resolution, screenName);
        }

        broadcastReceivedCallback.marketingBroadcastResult(receivedEvent);
    }
}
