/*
 * Lists the calls every analytics controller accepts: two lifecycle hooks, three engagement
 * events, impressions and clicks for each ad format, and a free key/value event. An implementation
 * may leave any of them empty.
 */
package com.lormeren.customevents.controller;

import android.app.Activity;

public interface NetworkProtocol {

	public void setExistingUser();
	public void onResume(Activity activity);
	
	public void registerMinutesPlayed(float inThisSection);
	public void registerAppOpenedToday();
	public void registerEndOfGame();
	
	public void registerImpressionOfStandardBanner();
	public void registerImpressionOfFullScreen300x250();
	public void registerImpressionOfInterstitial();
	
	public void registerClickOfStandardBanner();
	public void registerClickOfFullScreen300x250();
	public void registerClickOfInterstitial();
	
	public void registerCustomEvent(String key, String value);
}
