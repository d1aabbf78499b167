package com.lormeren.customevents;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;

import com.lormeren.connectreachability.ConnectReachability;
import com.lormeren.customevents.controller.FacebookEventsController;
import com.lormeren.customevents.controller.GoogleEventsController;
import com.lormeren.customevents.controller.MobileAppTrackingController;
import com.lormeren.customevents.controller.NetworkProtocol;
import com.lormeren.customevents.helper.CustomEventsInformationHelper;
import com.lormeren.logger.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The CustomEvents class provides an interface to register custom gamification
 * events in services such as Google, Facebook and MobileAppTracker.
 */
public class CustomEvents {

    // Private static variable to store the class instance.
    private static CustomEvents instance = null;

    // Tag for the saved data key.
    private static final String SAVED_LAST_DAY_APP_WAS_OPEN_KEY = "last_day_app_open_key";

    // The application context. Used to get various resources.
    private Context appCtx;

    // CustomEvents logger.
    private Logger logger;

    // This time is used to keep track of time spent playing/browsing the app.
    private long appOpenedTime;

    // The application name.
    private String application;

    // A list of networks. Each network has its own controller to handle calls.
    private List<NetworkProtocol> networks;

    // The last day the app was opened, in the format yyyyMMdd.
    private int lastDayAppWasOpened;

    /**
     * Initialize an instance of the class. This class must be instantiated
     * before any call. Does nothing if an instance already exists.
     *
     * @param context The Context for this application.
     */
    public static void createInstance(Context context) {
        // Not synchronized. Concurrent first calls could each build an instance, so call it once
        // from the main thread.
        if (instance == null) {
            // The logger must exist before the constructor fetches it by the library name.
            Logger.create(context, CustomEventsInformationHelper.getLibName(),
                    CustomEventsInformationHelper.getLibVersion());
            instance = new CustomEvents(context);
        }
    }

    /**
     * Get the current instance of the object if any. Throws an exception if
     * none is found.
     */
    public static CustomEvents instance() throws RuntimeException {
        CustomEvents object = CustomEvents.instance;

        if (object == null) {
            // Unchecked, so callers must make sure createInstance() ran first, for example in
            // Application.onCreate().
            throw new RuntimeException("You MUST call createInstance(Context) before using this API.");
        }

        return object;
    }

    CustomEvents(Context context) {
        // Keeps the application context rather than the given one, so the singleton does not hold
        // an Activity.
        this.appCtx = context.getApplicationContext();

        ConnectReachability.createInstance(context);
        this.logger = Logger.getLogger(CustomEventsInformationHelper.getLibName());
        this.networks = new ArrayList<>();

        // Loads the last open day before any setup call can compare against it.
        loadSavedData();
    }

    /**
     * Setup the application calls for Google and Facebook networks.
     */
    public void setupApplication(String appName, String googleAnalyticsKey) {
        this.application = appName;

        // Calling setup again replaces every controller, including any MobileAppTracker one added
        // before.
        networks.clear();
        // Google is only added when both values are non-null. Facebook is always added.
        if (appName != null && googleAnalyticsKey != null) {
            networks.add(new GoogleEventsController(this.appCtx, this.application, googleAnalyticsKey));
        }
        networks.add(new FacebookEventsController(this.appCtx));

        // Runs after the list is rebuilt, so a new day is reported to the fresh controllers.
        checkFirstTimeAppOpenedToday();
    }

    /**
     * Setup the application calls for MobileAppTracker network.
     */
    public void setupMobileAppTracker(String matAdvertiserId, String matConversionId) {
        // Appends without clearing, so each call adds another controller and events go to all of
        // them. Call it after setupApplication(), because a later setupApplication() clears the
        // list.
        networks.add(new MobileAppTrackingController(this.appCtx, matAdvertiserId, matConversionId));
    }

    /**
     * Calls to this method should be added to your Activities' onResume().
     */
    public void onResume(Activity activity) {
        // Checked before the timer reset and before the networks resume, so a day change is seen
        // on every return to the foreground.
        checkFirstTimeAppOpenedToday();
        // Restarts the session timer that onPause() measures against.
        this.appOpenedTime = System.currentTimeMillis();

        for (NetworkProtocol network : this.networks) {
            network.onResume(activity);
        }
    }

    /**
     * Calls to this method should be added to your Activities' onPause().
     */
    public void onPause() {
        // Only reports the time. appOpenedTime is left as is until the next onResume().
        saveMinutesPlayed();
    }

    /**
     * Register an end of game event in all the suported networks.
     */
    public void registerEndOfGame() {
        for (NetworkProtocol network : this.networks) {
            network.registerEndOfGame();
        }
    }

    /**
     * Register an impression of a standard banner event in all the suported
     * networks.
     */
    public void registerImpressionOfStandardBanner() {
        for (NetworkProtocol network : this.networks) {
            network.registerImpressionOfStandardBanner();
        }
    }

    /**
     * Register an impression of a full scren 300x250 event in all the suported
     * networks.
     */
    public void registerImpressionOfFullscreen300x250() {
        for (NetworkProtocol network : this.networks) {
            network.registerImpressionOfFullScreen300x250();
        }
    }

    /**
     * Register an impression of an interstitial event in all the suported
     * networks.
     */
    public void registerImpressionOfInterstitial() {
        for (NetworkProtocol network : this.networks) {
            network.registerImpressionOfInterstitial();
        }
    }

    /**
     * Register a click of a standard banner event in all the suported networks.
     */
    public void registerClickOfStandardBanner() {
        for (NetworkProtocol network : this.networks) {
            network.registerClickOfStandardBanner();
        }
    }

    /**
     * Register a click of a full scren 300x250 event in all the suported
     * networks.
     */
    public void registerClickOfFullscreen300x250() {
        for (NetworkProtocol network : this.networks) {
            network.registerClickOfFullScreen300x250();
        }
    }

    /**
     * Register a click of an interstitial event in all the suported networks.
     */
    public void registerClickOfInterstitial() {
        for (NetworkProtocol network : this.networks) {
            network.registerClickOfInterstitial();
        }
    }

    /**
     * Register an existing user event in all the suported networks.
     */
    public void setExistingUser() {
        for (NetworkProtocol network : this.networks) {
            network.setExistingUser();
        }
    }

    /**
     * Registers a custom gamification event, given by a category and an
     * action, in all the suported networks.
     */
    public void registerCustomEvent(String category, String action) {
        for (NetworkProtocol network : this.networks) {
            network.registerCustomEvent(category, action);
        }
    }

    /*
     * Fires an "app opened today" event in all networks the first time this is
     * called on a new day, and remembers that day.
     */
    private void checkFirstTimeAppOpenedToday() {
        int today = getTodayDateValue();
        //If the date value of right now is more than when the app was last opened, then it's the first time opening it today
        if (today > this.lastDayAppWasOpened) {
            for (NetworkProtocol network : this.networks) {
                network.registerAppOpenedToday();
            }
            // Stored after the networks are notified, so it still rises when the list is empty and
            // that day's event is lost for any network added later.
            this.lastDayAppWasOpened = today; 
            // Persisted at once, so a restart later the same day does not fire the event again.
            saveCurrentData();
        }
    }

    /**
     * Register an event regarding the number of minutes the user has spent
     * playing or browsing the app. This time is sent when the app goes to the
     * background or is closed.
     */
    private void saveMinutesPlayed() {
        // Elapsed time since the last onResume(), in whole minutes. For example 150000 ms / 60 /
        // 1000 = 2. If onResume() has not run yet, appOpenedTime is 0 and the result is the whole
        // epoch time.
        int minutes = (int) ((System.currentTimeMillis() - this.appOpenedTime) / 60 / 1000);

        // Sessions shorter than one minute round down to 0 and send nothing.
        if (minutes > 0) {
            this.logger.debug(String.format("(%s) Elapsed minutes playing: %d", getClass().getName(), minutes));
            for (NetworkProtocol network : this.networks) {
                network.registerMinutesPlayed(minutes);
            }
        }
    }

    private int getTodayDateValue() {
        // yyyyMMdd read as an int keeps calendar order, so a plain > compare finds a later day.
        // For example 20231231 < 20240101. It follows the device's local time zone and clock.
        return Integer.parseInt(DateFormat.format("yyyyMMdd", new Date(System.currentTimeMillis())).toString());
    }

    private void loadSavedData() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.appCtx);
        // With no saved value the default is today, so the first install day does not count as a
        // new day until the date changes.
        this.lastDayAppWasOpened = prefs.getInt(SAVED_LAST_DAY_APP_WAS_OPEN_KEY, getTodayDateValue());
    }

    private void saveCurrentData() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.appCtx);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(SAVED_LAST_DAY_APP_WAS_OPEN_KEY, this.lastDayAppWasOpened);
        editor.apply();
    }
}
