/*
 * Defines the event names shared by all controllers. The strings are sent as they are, so they
 * become the event and parameter names on the receiving services.
 */
package com.lormeren.customevents.model;

public class Event {

	/**
	 * Sent with every Google report, paired with the application name given to that controller,
	 * rather than counted as an event.
	 */
	public static final String EVENT_KEY_APPLICATION = "application";
	public static final String EVENT_KEY_TOTAL_MINUTES_IN_APP = "total_minutes_in_app";
	public static final String EVENT_KEY_TOTAL_DAYS_PLAYED = "total_days_played";
	public static final String EVENT_KEY_TOTAL_GAMES_FINISHED = "total_games_finished";

	public static final String EVENT_KEY_TOTAL_STANDARD_BANNER_IMPRESSIONS = "total_standard_banner_impressions";
	public static final String EVENT_KEY_TOTAL_FULLSCREEN_300_X_250_IMPRESSIONS = "total_fullscreen_300x250_impressions";
	public static final String EVENT_KEY_TOTAL_INTERSTITIAL_IMPRESSIONS = "total_interstitial_impressions";

	public static final String EVENT_KEY_TOTAL_STANDARD_BANNER_CLICKS = "total_standard_banner_clicks";
	public static final String EVENT_KEY_TOTAL_FULLSCREEN_300_X_250_CLICKS = "total_fullscreen_300x250_clicks";
	public static final String EVENT_KEY_TOTAL_INTERSTITIAL_CLICKS = "total_interstitial_clicks";
	
}
