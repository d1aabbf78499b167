package com.lormeren.android.adjusttracker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.lormeren.social.R;

import java.util.HashMap;
import java.util.Map;

/**
 * AdjustTracker is a tracker package that will track all events related to Adjust SDK for Android.
 * 
 * ATTENTION! This class needs {@link com.lormeren.android.adjusttracker.AdjustTracker.ContextLoader#loadContext() ContextLoader.loadContext()}
 * returning {@link android.app.Application Application} {@link android.content.Context Context}.
 * <br>For that to work you need an application class implementing {@link com.lormeren.android.adjusttracker.AdjustTracker.ContextLoader#loadContext() ContextLoader.loadContext()}
 * to return that application context.
 * 
 * <br>Use this package for all Adjust tracker needs.
 * 
 *
 * <p>IMPORTANT! - You need to specify the Adjust meta tags on AndroidManifest.xml
 * <pre>
 * {@code
<application
    android:name="com.company.game.MasterApplication"
    ...
    >
	<!-- Adjust Configuration -->
	<meta-data android:name="com.lormeren.android.mobile_tracker.adjust_app_token" android:value="${adjustTrackerToken}" />
	<meta-data android:name="com.lormeren.android.mobile_tracker.adjust_tracker_token" android:value="${adjustDefaultTracker}" />
</application>
 * }
 *
 */
public class AdjustTracker {

	/**
	 * Log tag used for every message from this class. Logger adds its own marker in front of each
	 * message.
	 */
	private static final String TAG = "AdjustTracker";

	/**
	 * The app token is required. Initialization stops with a warning when this meta-data entry is
	 * missing or empty.
	 */
	private static final String META_TAG_ADJUST_TOKEN = "com.lormeren.android.mobile_tracker.adjust_app_token";

	/**
	 * Shared parameter names and values. EasyMode sends each one as both a callback and a partner
	 * parameter.
	 */
	public static final String PARAM_KEY_SCREEN = "screen";
	public static final String PARAM_KEY_OWNER_USER_ID = "owner_user_id";
	public static final String PARAM_KEY_OWNER_ADVERTISING_ID = "owner_advertising_id";
	public static final String PARAM_KEY_CHALLENGE_CHANNEL = "challenge_channel";
	public static final String PARAM_KEY_REWARD_TYPE = "reward_type";
	public static final String PARAM_VALUE_REWARD_TYPE_VIDEO = "video";
	public static final String PARAM_VALUE_REWARD_TYPE_INTERSTITIAL = "interstitial";

	/** Singleton instance */
	private static AdjustTracker instance;

	/** Adjust tracker mode of easy setup of most known tracker Adjust events */
	private EasyMode easyMode;

	/** Context loader */
	private ContextLoader contextLoader;

	/**
	 * Set to true only at the end of a successful initializeAdjust. Every track method and
	 * lifecycle callback checks it first.
	 */
	private boolean initialized;

	/**
	 * Interface for load the {@link android.content.Context app context}.
	 * <br>This is very important because this {@link android.content.Context Context} must be
	 * the instance of {@link android.app.Application app}.
	 *
	 */
	public interface ContextLoader {
		/**
		 * This method will be called to return the app {@link android.content.Context Context}.
		 * Implement this method returning the app {@link android.content.Context Context} that MUST
		 * be the instance of {@link android.app.Application app}.
		 * @return {@link android.content.Context Context}.
		 */
		public Context loadContext();
	}

	/**
	 * Private constructor
	 * 
	 * @param contextLoader
	 */
	private AdjustTracker(ContextLoader contextLoader) {
		// The loader is kept rather than a Context, and it is asked again on each initialize and
		// track call.
		this.contextLoader = contextLoader;

		this.initListeners();
	}	

	/**
	 * Instantiate the Singleton instance of {@code AdjustTracker}.
	 * Using this be sure that all {@code AdjustTracker} needs will be composed.
	 * 
	 * ATTENTION. On first call of this method the param {@code contextLoader} will
	 * be used to the  construction of the Singleton instance. After that,
	 * this parameter will be ignored.
	 * 
	 * @param contextLoader 
	 * The {@code ContextLoader} will be useful to load the application context instance and called
	 * on a safe and more apropriate way.
	 * 
	 * <p><b>VERY IMPORTANT!</b>
	 * The {@link android.content.Context Context} returned by {@link com.lormeren.android.adjusttracker.AdjustTracker.ContextLoader#loadContext ContextLoader.loadContext()}
	 * MUST be the instance of {@link android.app.Application Application}, 
	 * because this class needs the {@link android.app.Application Application} to register {@link android.app.Application.ActivityLifecycleCallbacks Activity lifecycle callbacks}.
	 * 
	 * @return AdjustTracker instance
	 */
	public static AdjustTracker getInstance(ContextLoader contextLoader) {

		// A null loader is rejected even when the instance already exists.
		if (contextLoader == null) {
			throw new IllegalArgumentException("ContextLoader param cannot be null!");
		}

		// Only the first loader passed is used. Later calls get the same instance, and their
		// loader is ignored.
		if (instance == null) {
			instance = new AdjustTracker(contextLoader);
		}

		return instance;
	}
	
	/**
	 * Static, so it needs no instance and does not check the initialized flag. A null intent or an
	 * intent without data does nothing.
	 */
	public static void appWillOpenUrl(Intent intent) {
		try {
			if (intent == null){
				Logger.logInfo(TAG, "Intent param null!");
				return;
			}

			Uri data = intent.getData();
			if (data != null) {
				Adjust.appWillOpenUrl(data);
			}
		}
		catch(Exception e) {
			// All exceptions are caught and logged, so a bad deep link never reaches the caller.
			Logger.logError(TAG, e.getMessage());
		}
	}

	/**
	 * Call this method to setup the Adjust SDK. For this works as
	 * expected, call this method from {@code Application} class.
	 * 
	 * The application must use the meta-data instructions on top of this class.
	 */
	public void initializeAdjust() {

		// The context must be an Application, because lifecycle callbacks can only be registered
		// on it. A null context also fails the instanceof test.
		Context appContext = this.contextLoader.loadContext();
		if (appContext == null || !(appContext instanceof Application)) {
			// This error must be seen because AdjustTracker can fail or present any bug.
			Logger.logWarn(TAG, "======================= ADJUST TRACKER ERROR ======================================");
			Logger.logWarn(TAG, " ContextLoader.loadContext() needs to return a valid Context and this Context must ");
			Logger.logWarn(TAG, " be instanceof android.app.Application.");
			Logger.logWarn(TAG, " AdjustTracker will not work!!!");
			Logger.logWarn(TAG, "===================================================================================");
			return;
		}

		// Safe cast; the check above returned early for anything that is not an Application.
		Application app = (Application) appContext;

		try {
 			// A NameNotFoundException from this lookup goes to the catch at the end, and
 			// initialized stays false.
 			ApplicationInfo ai = this.getApplicationInfo(app);

 			// ATTENTION: In order to initialize adjust you need a defined adjust token
			String adjustAppToken = getAppToken(ai);
			// TextUtils.isEmpty treats null and "" alike, so a missing tag and an empty value both
			// stop setup here.
			if (TextUtils.isEmpty(adjustAppToken)) {
				Logger.logWarn(TAG, "======================= ADJUST TRACKER ERROR ======================================");
				Logger.logWarn(TAG, " You need to configure meta tag " + META_TAG_ADJUST_TOKEN + " ");
				Logger.logWarn(TAG, " in your AndroidManifest.xml file");
				Logger.logWarn(TAG, "===================================================================================");
				return;
			}

			// Optional default tracker token from the manifest meta-data.
			String adjustTrackerToken = ai.metaData.getString("com.lormeren.android.mobile_tracker.adjust_tracker_token");

			// Environment
			String environment;
			// A debuggable build reports to the sandbox environment, and any other build reports
			// to production. Events from debug builds therefore stay apart from live data.
			boolean inDevelopment = ((ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
			if (inDevelopment) {
				environment = AdjustConfig.ENVIRONMENT_SANDBOX;
			} else {
				environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
			}
			
			Logger.logInfo(TAG, "Using adjust_app_token: " + adjustAppToken);
			Logger.logInfo(TAG, "Using adjust_tracker_token: " + adjustTrackerToken);
			Logger.logInfo(TAG, "Adjust initialized to run in the follow environment: " + environment);
			
			// Adjust is given the Application instance that the check above confirmed.
			AdjustConfig config = new AdjustConfig(app, adjustAppToken, environment);
			// Verbose SDK logging is set for both environments.
			config.setLogLevel(LogLevel.VERBOSE);

			// The default tracker is only set when one is configured.
			if (!TextUtils.isEmpty(adjustTrackerToken)) {
				// An empty or missing tracker token leaves the SDK default in place.
				config.setDefaultTracker(adjustTrackerToken);
			}

			// Attribution changes are received but not acted on.
			config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
				@Override
				public void onAttributionChanged(AdjustAttribution attribution) {

				}
			});
			
			// Returning true lets the SDK go on and open the deferred deep link; false would stop
			// it.
			config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
				@Override
				public boolean launchReceivedDeeplink(Uri deeplink) {
					
					// The deep link is assumed non-null here.
					Logger.logInfo(TAG, "onLaunchReceivedDeeplink() called: [deeplink: " + deeplink.toString() + "]");
					
					// To make sure the Adjust SDK continue with the deferred deep link open operation return true.
					return true;
				}
			});
			
			
			// Setup Adjust
			Adjust.onCreate(config);

			// Register activity lifecycle for auto send the pause/resume information
			this.registerActivityLifecycleCallbacks(app);

			// Set last, so a failure at any earlier step leaves every track call a no-op.
			initialized = true;

		} catch (PackageManager.NameNotFoundException ex) {
			// Silent fail logging error
			Logger.logError(TAG, "You need to specify " + "com.lormeren.android.mobile_tracker.use_adjust"
					+ " boolean value and " + META_TAG_ADJUST_TOKEN
					+ " string value to setup adjust.");
		}
	}

	/**
	 * Call this method with {@code R.string.adjust_event_...} XML string resource ID 
	 * to track some default tracker Adjust event.
	 * 
	 * @param adjustTrackerEventKey 
	 * The event key of the event defined under string resources.
	 */
	public void trackEvent(int adjustTrackerEventKey) {
		// When not initialized, the call only logs a warning and sends nothing.
		if (this.isInitialized()) 
			Tracker.trackEvent(this.contextLoader, adjustTrackerEventKey);		
	}

	/**
	 * Call this method with {@code R.string.adjust_event_...} XML string resource ID 
	 * to track some default tracker Adjust event.
	 * 
	 * @param adjustTrackerEventKey 
	 * The event key of the event defined under string resources.
	 * 
	 * @param userCallbackParams 
	 * A map containing the user customer callback parameters that will be sent to the Adjust servers.
	 * The key of this map needs to be the name of the parameter
	 * and the values need to be the values in string format.
	 * 
	 * @param partnerParams 
	 * A map containing the user customer partner parameters that will be sent to the Adjust servers.
	 * The key of this map needs to be the name of the parameter
	 * and the values need to be the values in string format.
	 */
	public void trackEvent(int adjustTrackerEventKey, Map<String, String> userCallbackParams, Map<String, String> partnerParams) {
		// The same initialization gate applies. Either map may be null, and Tracker skips a null
		// map.
		if (this.isInitialized()) 
			Tracker.trackEvent(this.contextLoader, adjustTrackerEventKey, userCallbackParams, partnerParams);
	}

	/**
	 * Call this method with {@code R.string.adjust_event_...} XML string resource ID 
	 * to track some default tracker Adjust event.
	 * 
	 * @param adjustTrackerEventKey 
	 * The event key of the event defined under string resources.
	 * 
	 * @param userCallbackParams 
	 * A map containing the user customer callback parameters that will be sent to the Adjust servers.
	 * The key of this map needs to be the name of the parameter
	 * and the values need to be the values in string format.
	 */
	public void trackEventWithCallbackParams(int adjustTrackerEventKey, Map<String, String> userCallbackParams) {
		// Sends callback parameters only; Tracker passes null for partner parameters.
		if (this.isInitialized()) 
			Tracker.trackEventWithCallbackParams(this.contextLoader, adjustTrackerEventKey, userCallbackParams);
	}

	/**
	 * Call this method with {@code R.string.adjust_event_...} XML string resource ID 
	 * to track some default tracker Adjust event.
	 * 
	 * @param adjustTrackerEventKey 
	 * The event key of the event defined under string resources.
	 * 
	 * @param partnerParams 
	 * A map containing the user customer partner parameters that will be sent to the Adjust servers.
	 * The key of this map needs to be the name of the parameter
	 * and the values need to be the values in string format.
	 */
	public void trackEventWithPartnerParams(int adjustTrackerEventKey, Map<String, String> partnerParams) {
		// Sends partner parameters only; Tracker passes null for callback parameters.
		if (this.isInitialized()) 
			Tracker.trackEventWithPartnerParams(this.contextLoader, adjustTrackerEventKey, partnerParams);
	}

	/** Does nothing; use {@link #initializeAdjust()} instead. */
	public void initializeAdjust(Application application, String appToken) {

	}

	/**
	 * Register for all subclass of {@link android.app.Activity activities} lifecycle callbacks of the
	 * current {@link android.app.Application app}. Using this Adjust will be notified of all subclass of 
	 * {@link android.app.Activity activities} pause/resume instances. In the {@link android.app.Activity activities} 
	 * pause and resume callbacks Adjust is notified with the {@link com.adjust.sdk.Adjust#onPause() onPause} and {@link com.adjust.sdk.Adjust#onResume() onResume} calls.
	 */
	private void registerActivityLifecycleCallbacks(Application app) {
		// Adjust's session tracking depends on these pause and resume calls. Each successful
		// initializeAdjust registers one listener.
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

			@Override
			public void onActivityDestroyed(Activity activity) {}

			@Override
			public void onActivityPaused(Activity activity) {
				// A pause that happens before initialization is ignored, so Adjust never sees
				// calls before onCreate.
				if (isInitialized()) {
					Logger.logDebug(TAG, String.format("Registered lifecycle callback. %s.onActivityPaused()", activity.getClass().getName()));
					Adjust.onPause();
				}
			}

			@Override
			public void onActivityResumed(Activity activity) {
				// Same gate as for pause, so resume and pause calls stay paired after
				// initialization.
				if (isInitialized()) {
					Logger.logDebug(TAG, String.format("Registered lifecycle callback. %s.onActivityResumed()", activity.getClass().getName()));
					Adjust.onResume();
				}
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

			@Override
			public void onActivityStarted(Activity activity) {}

			@Override
			public void onActivityStopped(Activity activity) {}
		});
	}

	/**
	 * Return a {@code boolean} realing if this instance is already initialized.
	 * To this component be initialized you need to call the {@link com.lormeren.android.adjusttracker.AdjustTracker#initializeAdjust() initializeAdjust()}
	 * method.
	 * <p>You can make use of this method to know when it is safe to send tracker notifications.
	 * @return Initialized flag
	 */
	private boolean isInitialized() {
		// In order to send tracker information to adjust, AdjustTracker must be initialized first
		if (!initialized) {
			// The warning is logged on every gated call made before initialization, so an early
			// caller shows up repeatedly in the log.
			Logger.logWarn(TAG, "WARNING! - You need to call AdjustTracker.initializeAdjust() inside your Application class before use the tracker methods!");
		}
		return initialized;
	}

	/** Get the "com.lormeren.android.mobile_tracker.adjust_app_token" meta tag value */
	private String getAppToken(ApplicationInfo ai) {
		// Reads the application's meta-data bundle, which is loaded because GET_META_DATA is
		// requested below.
		return ai.metaData != null ? ai.metaData.getString(META_TAG_ADJUST_TOKEN) : null;
	}

	/**
	 * Helper method to get the {@link android.content.pm.ApplicationInfo ApplicationInfo} meta data
	 * info of the current {@link android.content.Context Context}.
	 */
	private ApplicationInfo getApplicationInfo(Context context) throws PackageManager.NameNotFoundException {
		// Without GET_META_DATA, ApplicationInfo.metaData would not be filled in.
		return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	}

	/**
	 * Get the adjust tracker easy mode to make it easy to send the most known events supported
	 * by AdjustTracker. 
	 * 
	 * With this you can count all rewards, impressions and starts to calculate your eCPM.
	 * @return Easy mode
	 */
	public EasyMode getEasyMode() {

		// Created lazily and reused. As an inner class it calls back into this tracker.
		if (this.easyMode == null) {
			this.easyMode = new EasyMode();
		}

		return this.easyMode;
	}

	/** Setup all needed listeners */
	private void initListeners() {

	}

	/**
	 * 
	 * <p><b>IMPORTANT!</b> Remember to setup ALL the the events tokens that you want to use.
	 */
	public class EasyMode {
		
		/**
		 * Track this event to count your impressions and calculate your eCPM.
		 * 
		 * <p><b>IMPORTANT!</b> - You need to call this method every time your interstitial view is shown.
		 * <p> Event token resource: {@code R.string.adjusttracker_event_impression_interstitial}
		 */
		public void trackImpressionInterstitial() {
			// Goes through the initialization-gated trackEvent, like all EasyMode helpers except
			// the purchase event.
			AdjustTracker.this.trackEvent(R.string.adjusttracker_event_impression_interstitial);
		}
		
		/**
		 * Track this event to count your impressions and calculate your eCPM.
		 * 
		 * <p><b>IMPORTANT!</b> - You need to call this method every time your banner view is shown.
		 * <p> Event token resource: {@code R.string.adjusttracker_event_impression_standard}
		 */
		public void trackImpressionStandard() {
			AdjustTracker.this.trackEvent(R.string.adjusttracker_event_impression_standard);
		}
		
		/**
		 * Track this event to count your impressions and calculate your eCPM.
		 * 
		 * <p><b>IMPORTANT!</b> - You need to call this method every time your medium rectangle view is shown.
		 * <p> Event token resource: {@code R.string.adjusttracker_event_impression_medium_rect}
		 */
		public void trackImpressionMediumRect() {
			AdjustTracker.this.trackEvent(R.string.adjusttracker_event_impression_medium_rect);
		}
		
		/**
		 * Track this event to count your rewards and calculate your eCPM.
		 * 
		 * This event will fire a reward viewed adjust tracker event with 
		 * reward_type=video callback and partner parameter.
		 * 
		 * <p><b>IMPORTANT!</b> - You need to call this method on every reward displayed to the player.
		 * <p> Event token resource: {@code R.string.adjusttracker_event_reward_viewed}
		 */
		public void trackRewardVideoViewedEvent() {
			// The same map is passed as both callback and partner parameters, so reward_type=video
			// is sent in both sets.
			Map<String, String> params = new HashMap<>(1);
			params.put(AdjustTracker.PARAM_KEY_REWARD_TYPE, AdjustTracker.PARAM_VALUE_REWARD_TYPE_VIDEO);
			
			AdjustTracker.this.trackEvent(R.string.adjusttracker_event_reward_viewed, params, params);
		}
		
		/**
		 * Track this event to count your rewards and calculate your eCPM.
		 * 
		 * This event will fire a reward viewed adjust tracker event with 
		 * reward_type=interstitial callback and partner parameter.
		 * 
		 * <p><b>IMPORTANT!</b> - You need to call this method on every reward displayed to the player.
		 * <p> Event token resource: {@code R.string.adjusttracker_event_reward_viewed}
		 */
		public void trackRewardInterstitialViewedEvent() {
			// As with video, reward_type=interstitial is sent as both a callback and a partner
			// parameter.
			Map<String, String> params = new HashMap<>(1);
			params.put(AdjustTracker.PARAM_KEY_REWARD_TYPE, AdjustTracker.PARAM_VALUE_REWARD_TYPE_INTERSTITIAL);
			
			AdjustTracker.this.trackEvent(R.string.adjusttracker_event_reward_viewed, params, params);
		}

		/**
		 * Track this event to count the matchs ends.
		 * 
		 * <p><b>IMPORTANT!</b> - You need to call this method on every end match.
		 * <p> Event token resource: {@code R.string.adjusttracker_event_end_match}
		 */
		public void trackEndMatchEvent() {
			AdjustTracker.this.trackEvent(R.string.adjusttracker_event_end_match);
		}
		
		/**
		 * Use this method to track purchase events.
		 * 
		 * <p><b>IMPORTANT!</b> - Configure string resource {@code adjusttracker_event_purchase} with
		 * your correct Adjust token.</p>
		 * 
		 * @param real 
		 * Real currency value
		 * 
		 * @param currency
		 * The real currency code type in ISO 4217 standart.
		 */
		public void trackPurchaseEvent(double real, String currency) {
			// The purchase event is built here instead of through Tracker, because revenue has to
			// be set on the AdjustEvent itself.
			if (AdjustTracker.this.isInitialized()) {
				// The resource name is used only for the log messages; the token comes from the
				// string value below.
				String adjustPurchaseEventKeyString = AdjustTracker.this.contextLoader.loadContext().getResources().getResourceName(R.string.adjusttracker_event_purchase);
				String adjustPurchaseEventToken = AdjustTracker.this.contextLoader.loadContext().getString(R.string.adjusttracker_event_purchase);

				if (TextUtils.isEmpty(adjustPurchaseEventToken)) {
					Logger.logWarn(TAG, String.format(	"WARNING - Resource '%s' cannot be null. "
							+ "Populate this resource with your correct Adjust event token!", adjustPurchaseEventKeyString));
				} else {
					AdjustEvent adjustEvent = new AdjustEvent(adjustPurchaseEventToken);
					// The amount goes to Adjust unrounded. Only the log line below rounds it to
					// two decimals, so 4.999 is logged as 5.00.
					adjustEvent.setRevenue(real, currency);
					Adjust.trackEvent(adjustEvent);
					Logger.logInfo(TAG, String.format("Tracking event '%s' with token '%s'. Revenue: %.2f, Currency: %s", adjustPurchaseEventKeyString, adjustPurchaseEventToken, real, currency));
				}
			}
		}
		
		/**
		 * Track this event each time a challenge is received.
		 * 
		 * <p> Event token resource: {@code R.string.adjusttracker_event_challenge_receive}
		 * 
		 * @param sourceScreen
		 * The source screen that the challenge was received.
		 * 
		 * @param ownerAdvertisingId
		 * The owner Advertising id (Not the phone device id but the adverting id).
		 * When a challenge is sent to a user, the receiver will handle this this.
		 * 
		 * @param ownerUserId
		 * The owner User Id.
		 * When a challenge is sent to a user, the receiver will handle this this.
		 * 
		 * @param channelId
		 * The challenge channel id. Channels may be "facebook", "twitter", "apple", "google" and others.
		 * This value varies depending on the tracking SDK implementation of the developer team.
		 */
		public void trackChallengeReceiveEvent(String sourceScreen, String ownerAdvertisingId, String ownerUserId, String channelId) {
			// Null arguments are put into the map as null values and passed to Adjust as they are.
			Map<String, String> params = new HashMap<>(4);
			params.put(AdjustTracker.PARAM_KEY_SCREEN, sourceScreen);
			params.put(AdjustTracker.PARAM_KEY_OWNER_ADVERTISING_ID, ownerAdvertisingId);
			params.put(AdjustTracker.PARAM_KEY_OWNER_USER_ID, ownerUserId);
			params.put(AdjustTracker.PARAM_KEY_CHALLENGE_CHANNEL, channelId);
			
			// All four values are sent in both the callback set and the partner set.
			AdjustTracker.this.trackEvent(R.string.adjusttracker_event_challenge_receive, params, params);
		}
		
		/**
		 * Track this event each time a challenge is accept by the receiver.
		 * 
		 * <p> Event token resource: {@code R.string.adjusttracker_event_challenge_accept}
		 * 
		 * @param ownerAdvertisingId
		 * The owner Advertising id (Not the phone device id but the adverting id).
		 * When a challenge is sent to a user, the receiver will handle this this.
		 * 
		 * @param ownerUserId
		 * The owner User Id.
		 * When a challenge is sent to a user, the receiver will handle this this.
		 * 
		 * @param channelId
		 * The challenge channel id. Channels may be "facebook", "twitter", "apple", "google" and others.
		 * This value varies depending on the tracking SDK implementation of the developer team.
		 */
		public void trackChallengeAcceptEvent(String ownerAdvertisingId, String ownerUserId, String channelId) {
			// The accept event carries no screen parameter, unlike the receive event.
			Map<String, String> params = new HashMap<>(3);
			params.put(AdjustTracker.PARAM_KEY_OWNER_ADVERTISING_ID, ownerAdvertisingId);
			params.put(AdjustTracker.PARAM_KEY_OWNER_USER_ID, ownerUserId);
			params.put(AdjustTracker.PARAM_KEY_CHALLENGE_CHANNEL, channelId);
			
			AdjustTracker.this.trackEvent(R.string.adjusttracker_event_challenge_accept, params, params);
		}
		
		/**
		 * Use this method to track a generic event.
		 * 
		 * <p><b>IMPORTANT!</b> - Configure string resource id with
		 * your correct Adjust token.</p>
		 * 
		 * @param adjustEventKeyStringId 
		 * The Adjust event token tracker id
		 * 
		 * @param params 
		 * A map containing the parameters that will be sent to the Adjust servers
		 * as both callback and partner parameters.
		 * The key of this map needs to be the name of the parameter
		 * and the values need to be the values in string format.
		 */
		public void trackGenericEvent(int adjustEventKeyStringId, Map<String, String> params) {
			// The caller's map is used for both parameter sets, so each entry is sent twice, once
			// per set.
			AdjustTracker.this.trackEvent(adjustEventKeyStringId, params, params);
		}

	}

}
