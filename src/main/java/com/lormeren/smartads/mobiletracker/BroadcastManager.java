/*
 * Turns an ad impression or click into a Bundle of event fields and sends it as a local broadcast
 * on one fixed action. sendEvent works out the event name, the ad format from the banner type, the
 * network name and the screen name, then logs the bundle it sent. Delivery goes through
 * LocalBroadcastManager, so only receivers registered in this app process get the event.
 */
package com.lormeren.smartads.mobiletracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lormeren.smartads.adremote.data.TagValueData;
import com.lormeren.smartads.adremote.data.Types;
import com.lormeren.smartads.helper.SmartAdsInformationHelper;

public class BroadcastManager {

	private static final String BROADCAST = "com.lormeren.smartad.eventBroadcast";

	public static void sendEvent(Context ctx, BannerEventType eventType, String network, Types.BannerType type, TagValueData tag, String resolution, Activity screen) {

		// Any event type other than CLICK, including IMPRESSION, is reported as adImpression.
		String eventName = "adImpression";
	    if (eventType == BannerEventType.CLICK) {
	        eventName = "adClick";
	    }

		String format = "STANDARD";
	    // Standard and medium-rectangle placements map to STANDARD, the five full-screen
	    // placements to INTERSTITIAL, and any other to UNKNOWN. A null type throws
	    // NullPointerException here.
	    switch(type) {
	    	case BANNER_TYPE_STANDARD:
	        case BANNER_TYPE_MEDIUM_RECTANGLE:
	            format = "STANDARD";
	            break;
	        case BANNER_TYPE_MULTI_PLAYER_FULL_MATCHEND:
	        case BANNER_TYPE_MULTI_PLAYER_FULL_MATCHSTART:
	        case BANNER_TYPE_SINGLE_PLAYER_FULL_INGAME:
	        case BANNER_TYPE_SINGLE_PLAYER_FULL_MATCHEND:
	        case BANNER_TYPE_SINGLE_PLAYER_FULL_MATCHSTART:
	            format = "INTERSTITIAL";
	            break;
	        default:
	        	format = "UNKNOWN";
	    }

		String newtork = network;
		if (newtork == null) {
			// With no network given, the name comes from the tag's network constant with the
			// prefix removed, so NETWORK_TYPE_X becomes X. In that case tag must be non-null.
			newtork = tag.getNetwork().toString().replace("NETWORK_TYPE_", "");
		}

		Bundle data = new Bundle();
		data.putString("adNetwork", newtork);
		data.putString("adFormat", format);
		data.putString("tag", tag.getValue());
		data.putString("adPlacement", type.toString());
		data.putString("resolution", resolution);
		data.putString("eventType", eventName);

		// Put screen name
		if (screen instanceof NamedActivity) {
			// If getLocalName throws, the screen name falls back to the activity's class name
			// relative to its package.
			try {
				data.putString("screenName", ((NamedActivity) screen).getLocalName());
			} catch (Exception e) {
				e.printStackTrace();
				data.putString("screenName", screen.getLocalClassName());
			}
		} else {
			// screen must be non-null here, or this call throws.
			data.putString("screenName", screen.getLocalClassName());
		}

		Intent in = new Intent(BROADCAST);
		in.putExtras(data);
		LocalBroadcastManager.getInstance(ctx).sendBroadcast(in);

		// LOG
		SmartAdsInformationHelper.instance().log(String.format("(%s) sending event to mobile tracker: %s", BroadcastManager.class.getName(), data.toString()));
	}

	public static enum BannerEventType {
		CLICK, IMPRESSION,
	}
}
