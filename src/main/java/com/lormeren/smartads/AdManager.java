/*
 * Sets up and runs a game's ads as a singleton: it loads the placement configuration, builds the
 * banner, fullscreen and medium-rectangle slots, and decides when each one is shown. After
 * createInstance, start reads a phone or tablet JSON properties resource and asks AdRemoteManager
 * for remote configuration. Its callback builds an AdModel on a background thread, and
 * setupAdsDelayed then fills the AdInventory and posts "kadsReady". The show, banner-mode and
 * medium-rect actions check that the inventory and the slot exist, and otherwise at most log.
 * Timers, event listeners and billing callbacks share the same plain fields across threads. A
 * remove-ads purchase or restore destroys and drops the inventory, and VIP status destroys it.
 */
package com.lormeren.smartads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;

import com.lormeren.billing.BillingManager;
import com.lormeren.billing.ProductInfo;
import com.lormeren.billing.PurchaseData;
import com.lormeren.customevents.CustomEvents;
import com.lormeren.googleanalytics.GoogleAnalytics;
import com.lormeren.logger.Logger;
import com.lormeren.smartads.adremote.AdModel;
import com.lormeren.smartads.adremote.AdModelFactory;
import com.lormeren.smartads.adremote.AdRemoteManager;
import com.lormeren.smartads.adremote.Attribute;
import com.lormeren.smartads.adremote.StartEndInterstitialDefinitions;
import com.lormeren.smartads.adremote.data.BannerConfigurationData;
import com.lormeren.smartads.adremote.data.TagValueData;
import com.lormeren.smartads.adremote.data.Types;
import com.lormeren.smartads.ads.AdInventory;
import com.lormeren.smartads.ads.BannerAd;
import com.lormeren.smartads.ads.FullscreenAd;
import com.lormeren.smartads.ads.MediumRect;
import com.lormeren.smartads.helper.ScreenMetrics;
import com.lormeren.smartads.helper.SmartAdsInformationHelper;
import com.google.android.gms.ads.AdSize;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AdManager {

    private static final String PRODUCTION_TAG_URL = "http://www.config-server.example/site/mobile/configuration/v2?applicationName={APP_NAME}&country={COUNTRY}&version={APP_VERSION}";

    // properties
    private Activity currentActivity;
    /**
     * Set only when the single-player in-game banner is created, and stays null otherwise;
     * getBannerPosition returns it as is.
     */
    private SmartBannerPosition bannerPosition = null;
    /**
     * Starts false in the constructor; when true, start and setupAds turn logging on whatever the
     * build mode.
     */
    private boolean forceLogEnabled;
    /**
     * Null until requestTagsResponse builds it from remote or default configuration. Methods that
     * reach it earlier either return early or run only once a slot exists, which implies the model
     * is loaded.
     */
    private AdModel adModel;
    private String gameName;
    /**
     * Read from BillingManager in start and set true by a completed purchase, a matching restore
     * or VIP status; it is read again from BillingManager when VIP status is dropped.
     */
    private boolean adsRemoved;
    private boolean playerVip;
    /**
     * True only after start passes the ads-removed check; it blocks a second setup and is cleared
     * when VIP status tears the ads down, so start can run again.
     */
    private boolean initialized;

    /**
     * Switch set by game code and read by setupAdsDelayed and setInGameInterstitialEnabled; when
     * false the in-game interstitial is not created, or is destroyed.
     */
    private boolean inGameInterstitialEnabled;

    private boolean interstitialOnScreen;
    /**
     * Chosen once in the constructor from the physical screen diagonal and passed to every banner
     * that setupAdsDelayed creates.
     */
    private AdSize bannerSize;

    private AdInventory ads;
    /**
     * The banner group that is meant to be visible; refreshBanner refreshes only the banner of
     * this mode.
     */
    private BannerMode currentBannerMode;

    /**
     * Fat-finger timer; each Timer serves one schedule and is cancelled, with a new one created
     * for every period.
     */
    private Timer timer;
    /**
     * Set by handleFatFingerTimeOut when the random draw defers the ad; the next
     * registerEventAndTryToShow shows the ad and clears the flag.
     */
    private boolean fatFingerShowOnNextIteration;

    /**
     * True from a medium-rect load success event until the next show consumes it; showMediumRect
     * refuses to show while it is false.
     */
    private boolean mediumRectAvailable;
    /**
     * True while a refresh started by preloadMediumRect or tryToLoad is in flight, and cleared by
     * the success or failure event; preloadMediumRect skips while it is set.
     */
    private boolean mediumRectLoading;

    /**
     * One-shot delay timer for showMediumRect, cancelled by showMediumRectDelayed once it fires.
     */
    private Timer timerMR;
    /**
     * Ten-second retry timer started after a medium-rect load failure.
     */
    private Timer timerRetryMR;

    // singleton stuff
    private static AdManager instance = null;

    /**
     * Creates the logger and the SmartAds, custom events, analytics and billing singletons, all
     * bound to the first activity. Logging starts enabled, and setupAds may switch it off later.
     * currentActivity is assigned first because findBetterBannerSize, which runs last, reads the
     * screen through it.
     */
    private AdManager(Activity activity) {
        this.currentActivity = activity;

        Logger.create(activity, SmartAdsInformationHelper.getLibName());
        SmartAdsInformationHelper.instance().setLogEnabled(true);

        SmartAdsManager.createInstance(activity);
        CustomEvents.createInstance(activity);
        GoogleAnalytics.createInstance(activity);
        BillingManager.createInstance(activity);

        this.forceLogEnabled = false;
        this.adsRemoved = false;
        this.inGameInterstitialEnabled = true;
        this.interstitialOnScreen = false;
        this.ads = new AdInventory();

        this.currentBannerMode = BannerMode.SINGLE_PLAYER;

        this.mediumRectAvailable = false;
        this.mediumRectLoading = false;

        this.playerVip = false;
        this.initialized = false;

        this.bannerSize = findBetterBannerSize();
    }

    /**
     * Only the first call builds the manager; later calls are ignored, even with another activity,
     * so activity changes go through setActivity.
     */
    public static void createInstance(Activity activity) {
        if (instance == null) {
            instance = new AdManager(activity);
        }
    }

    /**
     * Returns null until createInstance has run.
     */
    public static AdManager instance() {
        return instance;
    }

    /**
     * Selects which banner group setCurrentBannerMode enables: the single-player in-game banner,
     * the multiplayer in-game banner or the menu banner.
     */
    public enum BannerMode {
        SINGLE_PLAYER,
        MULTI_PLAYER,
        MENU,
    };
    
    public enum DeviceAlias {PHONE, TABLET};

    /**
     * Reads a raw resource line by line and appends '\n' after every line, the last one included,
     * so two lines "a" and "b" yield "a\nb\n" whether or not the file ends with a newline. An
     * empty resource yields "", and an IOException while reading makes the method return null.
     */
    public static String readRawTextFile(Context ctx, int resId) {
        InputStream inputStream = ctx.getResources().openRawResource(resId);

        InputStreamReader inputreader = new InputStreamReader(inputStream);
        BufferedReader buffreader = new BufferedReader(inputreader);
        String line;
        StringBuilder text = new StringBuilder();

            while (true) {
                try {
                    if (!(( line = buffreader.readLine()) != null)) {
						break;
					}
                } catch (IOException e) {
                    return null;
                }
                text.append(line);
                text.append('\n');
            }
        return text.toString();
    }
            
    // get set methods
    Activity getCurrentActivity() {
        return this.currentActivity;
    }

    public SmartBannerPosition getBannerPosition() {
        return this.bannerPosition;
    }

    public AdSize getBannerSize() {
        return this.bannerSize;
    }
    
    /**
     * Forwards only to the single-player in-game banner; the other banners are not touched.
     */
    public void updateBannerView() {
    	if (this.ads != null && this.ads.getBannerInGameSinglePlayer() != null)
            this.ads.getBannerInGameSinglePlayer().updateBannerView();
    }

    /**
     * Stores the activity used for later ad creation and resource reads, then hands it to the
     * single-player in-game banner and to every fullscreen ad. The multiplayer and menu banners
     * and the medium rectangle are not updated here.
     */
    public void setActivity (Activity activity) {
        this.currentActivity = activity;
        setBannerActivity(activity);
        setInterstitialActivity(activity);
    }

    public Activity getActivity() {
        return this.currentActivity;
    }

    public void setBannerActivity (Activity activity) {
        if (this.ads != null && this.ads.getBannerInGameSinglePlayer() != null)
            this.ads.getBannerInGameSinglePlayer().setBannerActivity(activity);
    }

    /**
     * A null check per slot lets this run before setup or after the inventory was dropped; custom
     * fullscreen ads are reached through the inventory's enumeration callback.
     */
    public void setInterstitialActivity (final Activity activity) {
        if (this.ads != null && this.ads.getInterstitialInGame() != null)
            this.ads.getInterstitialInGame().setActivity(activity);
        if (this.ads != null && this.ads.getMatchStartSinglePlayer() != null)
            this.ads.getMatchStartSinglePlayer().setActivity(activity);
        if (this.ads != null && this.ads.getMatchEndSinglePlayer() != null)
            this.ads.getMatchEndSinglePlayer().setActivity(activity);
        if (this.ads != null && this.ads.getMatchStartMultiplayer() != null)
            this.ads.getMatchStartMultiplayer().setActivity(activity);
        if (this.ads != null && this.ads.getMatchEndMultiplayer() != null)
            this.ads.getMatchEndMultiplayer().setActivity(activity);
        if (this.ads != null)
            this.ads.enumerateCustomAds(new AdInventory.AdEnumeration() {
                @Override
                public void onItem(String key, FullscreenAd ad) {
                    if (ad != null) ad.setActivity(activity);
                }
            });
    }

    public boolean isInGameInterstitialEnabled() {
        return this.inGameInterstitialEnabled;
    }

    /**
     * The flag is stored even before the model is loaded, so setupAdsDelayed later honours it when
     * it decides whether to create the in-game interstitial.
     */
    public void setInGameInterstitialEnabled(boolean inGameInterstitialEnabled) {
        this.inGameInterstitialEnabled = inGameInterstitialEnabled;
        if (this.adModel == null) return;
        // When disabling, the fat-finger timer is cancelled so no later timeout reaches the slot;
        // the ad is then destroyed and the slot cleared, so the show methods skip it.
        if (this.ads != null && this.ads.getInterstitialInGame() != null && !this.inGameInterstitialEnabled) {
            if (this.adModel.isFatFingerEnabled() && this.timer != null) {
                this.timer.cancel();
                this.timer = null;
            }
            this.ads.getInterstitialInGame().destroy();
            this.ads.setInterstitialInGame(null);

            if (this.adModel.isFatFingerEnabled() && this.timer != null) {
                this.timer.cancel();
                this.timer = null;
            }

            SmartAdsInformationHelper.instance().log(String.format("(%s) In-game interstitial/fullscreen disabled", getClass().getName()));
        } else if (!this.adsRemoved && this.ads != null && this.ads.getInterstitialInGame() == null && this.inGameInterstitialEnabled && this.adModel.getInGameInterstitial().isActive() && this.adModel.getInGameInterstitial().getTags().size() > 0) {
            // Re-enabling recreates the ad only if ads were not removed, no ad exists yet, and the
            // model's in-game slot is active with at least one tag. initInGameInterstitial also
            // starts the fat-finger timer when that mode applies.
            initInGameInterstitial();
            SmartAdsInformationHelper.instance().log(String.format("(%s) In-game interstitial/fullscreen enabled", getClass().getName()));
        }
    }

    public boolean isInterstitialOnScreen() {
        return this.interstitialOnScreen;
    }
    // init methods
    public void start() {
        // Returns at once after a full earlier start, so a second call neither registers the
        // listeners nor requests configuration again.
        if (this.initialized) return;

        if (this.forceLogEnabled || Logger.isApplicationInDebugMode(this.currentActivity)) {
            SmartAdsInformationHelper.instance().setLogEnabled(true);
        }

        // Purchase state is read before anything else. With ads removed or VIP status, "kadsReady"
        // is still posted, so listeners get the same signal as after a full setup, but initialized
        // stays false and nothing is loaded.
        this.adsRemoved = BillingManager.instance().removeAdsPurchased();

        if (this.adsRemoved || this.playerVip) {
            AdManagerEvents.post("kadsReady");
            SmartAdsInformationHelper.instance().log(String.format("(%s) AdManager - Ads removed ****", getClass().getName()));
            return;
        }

        this.initialized = true;

        // Medium-rect load results arrive as events. These two listeners feed mediumRectHandler
        // and mediumRectFailedHandler, which keep mediumRectAvailable and mediumRectLoading in
        // step.
        AdManagerEvents.registerListener(new AdManagerEvents.AdManagerEventsListener() {
            public void onPostedEvent(String eventName, HashMap<String, Object> userInfo) {
                mediumRectHandler(userInfo);
            }
        }, "konReceiveAd");
        AdManagerEvents.registerListener(new AdManagerEvents.AdManagerEventsListener() {
            public void onPostedEvent(String eventName, HashMap<String, Object> userInfo) {
                mediumRectFailedHandler(userInfo);
            }
        }, "konFailedToReceiveAd");



        SmartAdsInformationHelper.instance().log(String.format("(%s) Start - AdManager", getClass().getName()));
        SmartAdsInformationHelper.instance().log(String.format("(%s) SmartAds - version:  %s", getClass().getName(), SmartAdsInformationHelper.getLibVersion()));
        SmartAdsInformationHelper.instance().log(String.format("(%s) App version: %s", getClass().getName(), SmartAdsInformationHelper.getLibVersion()));

        // Tablets use a separate properties resource; the same phone or tablet choice is repeated
        // wherever the properties are read again.
        String smartProperties = "smart_ads_phone_properties";
        if (ScreenMetrics.isTablet(currentActivity)) {
            smartProperties = "smart_ads_tablet_properties";
        }

        int identifier = this.currentActivity.getResources().getIdentifier(smartProperties, "raw", this.currentActivity.getPackageName());

        // getIdentifier returns 0 when no raw resource has that name, so a missing properties file
        // stops start with an exception.
        if (identifier == 0) {
            throw new RuntimeException("Yout MUST provide ad smart ads properties (json) file. \n" +
                    " Json file names, " +
                    "smart_ads_phone_properties | " +
                    "smart_ads_tablet_properties.");
        }

        String jsonString = readRawTextFile(this.currentActivity, identifier);
        JSONObject jobject = null;
        try {
        	jobject = new JSONObject(jsonString);
			// The "mobileApp" key is required and its value is passed to AdRemoteManager.init; a
			// missing key or malformed JSON ends in the RuntimeException below.
			final String applicationString = jobject.getString("mobileApp");
			
			AdRemoteManager.instance().init(this.currentActivity, applicationString, new AdRemoteManager.AdRemoteManagerListener() {					
				@Override
				public void onReceiveCallback(boolean connected) {
					SmartAdsInformationHelper.instance().log(String.format("(%s) Loaded configuration from intranet: %s", getClass().getName(), connected));					
					// The callback runs whether or not the remote load succeeded; model building
					// and ad setup move off the callback thread through AsyncTask.execute.
					AsyncTask.execute(new Runnable() {
		                public void run() {
		                	requestTagsResponse();			            	
		                }
		            });
				}
			});        		   
		} catch (JSONException ex) {
			ex.printStackTrace();
			throw new RuntimeException("App default properties cannot be null!");
		}        	
       
    }
    
	/**
	 * Prefers configuration fetched by AdRemoteManager and falls back to the defaults when none is
	 * available. Ads are set up only when a model was built and ads were not removed in the
	 * meantime.
	 */
	private void requestTagsResponse() {
		
		BannerConfigurationData bannerConfiguration = AdRemoteManager.instance().getConfigurationData();

		if (bannerConfiguration == null) {
			SmartAdsInformationHelper.instance().log(String.format("(%s) Loading default configuration", getClass().getName()));
			adModel = AdModelFactory.createFromDefault(currentActivity);
		} else {
			adModel = AdModelFactory.createFromJson(bannerConfiguration);
		}

		if (adModel != null) {
			SmartAdsInformationHelper.instance().log(String.format("(%s) AdModel Loaded", getClass().getName()));
			adModel.print();
			// adsRemoved is checked again here because a purchase or VIP change can land between
			// start and the remote callback.
			if (!this.adsRemoved) {
				setupAds();
			}
		}
	}
	
    /**
     * Logging stays on for forced logging, debug builds or a model flagged as the QA environment,
     * and is switched off otherwise; the slot setup itself then runs through AsyncTask.execute.
     */
    private void setupAds() {

        if (this.forceLogEnabled || Logger.isApplicationInDebugMode(this.currentActivity) || adModel.isIntranetEnvironmentIsQA()) {
            SmartAdsInformationHelper.instance().setLogEnabled(true);
        } else {
            SmartAdsInformationHelper.instance().setLogEnabled(false);
        }

        AsyncTask.execute(new Runnable() {
            public void run() {
                setupAdsDelayed();
            }
        });
    }

    /**
     * Returns the physical diagonal in inches, rounded to one decimal, or 0 without an activity.
     * Example: 1080x1920 pixels at 480 dpi on both axes are 2.25 by 4.0 inches, and sqrt(5.0625 +
     * 16) is about 4.589, which rounds to 4.6.
     */
    private double screenSizeInInches() {
        double inches = 0;
        if (currentActivity != null) {
            DisplayMetrics dm = new DisplayMetrics();
            currentActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // widthPixels divided by xdpi is an int divided by a float, so the result keeps its
            // fraction.
            double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
            double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
            double screenInches = Math.sqrt(x + y);
            Log.d("screenSizeInInches", "size: " + screenInches);
            // Rounding x * 10 and dividing by 10.0 keeps one decimal: 45.894 rounds to 46, giving
            // 4.6.
            inches = Math.round(screenInches * 10) / 10.0;
        }
        return inches;
    }

    /**
     * Maps the diagonal to a Google Mobile Ads size. A diagonal of 8 inches or more gives
     * LEADERBOARD, 7 up to 8 gives FULL_BANNER, and anything smaller, including the 0 returned
     * without an activity, gives BANNER. Example: 1536x2048 at 320 dpi is 4.8 by 6.4 inches, a
     * diagonal of exactly 8.0, so LEADERBOARD.
     */
    private AdSize findBetterBannerSize() {
        double screenInches = screenSizeInInches();
        AdSize adSize;

        if (screenInches >= 8)
            adSize = AdSize.LEADERBOARD;
        else if (screenInches >= 7)
            adSize = AdSize.FULL_BANNER;
        else
            adSize = AdSize.BANNER;

        return adSize;
    }

    /**
     * Builds one inventory slot per placement whose model entry is active and has at least one
     * tag. A placement that lacks either stays null, and every show method treats a null slot as
     * disabled. Position names come from the properties resource and are needed only for active
     * placements.
     */
    private void setupAdsDelayed() {
        String smartProperties = "smart_ads_phone_properties";
        if (ScreenMetrics.isTablet(currentActivity)) {
            smartProperties = "smart_ads_tablet_properties";
        }
        int identifier = currentActivity.getResources().getIdentifier(smartProperties, "raw", this.currentActivity.getPackageName());
        // The properties are read again here because each placement's screen position is stored
        // there under its own key.
        String jsonString = readRawTextFile(currentActivity, identifier);
        JSONObject appProperties = null;

        try {
            appProperties = new JSONObject(jsonString);

			SmartAdsInformationHelper.instance().log(String.format("(%s) Using bannerSize: %s", getClass().getName(), bannerSize.toString()));

            // banner in game SP
            if (this.adModel.getBannerInGameSp().isActive() && this.adModel.getBannerInGameSp().getTags().size() > 0) {
                // The single-player banner's position is also kept in bannerPosition.
                // appProperties.get throws JSONException when the key is missing, which becomes
                // the RuntimeException below, and SmartBannerPosition.valueOf throws on an unknown
                // name.
                SmartAdsInformationHelper.instance().log(String.format("(%s) *** Setup BANNER INGAME SP", getClass().getName()));

                this.ads.setBannerInGameSinglePlayer(new BannerAd(SmartAdsManager.instance().createBanner(
                        this.currentActivity,
                        this.adModel.getBannerInGameSp().getBannerType(),
                        this.adModel.getBannerInGameSp().getTags(),
                        this.bannerSize,
                        this.adModel.getBannerInGameSp().getRefreshInterval(),
                        "BANNER_INGAME_SP"))
                );

                this.bannerPosition = SmartBannerPosition.valueOf((String) appProperties.get("bannerInGameSPPosition"));
                this.ads.getBannerInGameSinglePlayer().setPosition(this.bannerPosition);
                this.ads.getBannerInGameSinglePlayer().setOffset(0, 0);
            }

            // banner in game MP
            if (this.adModel.getBannerInGameMp().isActive() && this.adModel.getBannerInGameMp().getTags().size() > 0) {
                SmartAdsInformationHelper.instance().log(String.format("(%s) *** Setup BANNER INGAME MP", getClass().getName()));

                this.ads.setBannerInGameMultiplayer(new BannerAd(SmartAdsManager.instance().createBanner(
                        this.currentActivity,
                        this.adModel.getBannerInGameMp().getBannerType(),
                        this.adModel.getBannerInGameMp().getTags(),
                        this.bannerSize,
                        this.adModel.getBannerInGameMp().getRefreshInterval(),
                        "BANNER_INGAME_MP"))
                );

                // The multiplayer banner starts disabled; setCurrentBannerMode(MULTI_PLAYER)
                // enables it.
                this.ads.getBannerInGameMultiplayer().setEnabled(false);

                SmartBannerPosition pos = SmartBannerPosition.valueOf((String) appProperties.get("bannerInGameMPPosition"));
                this.ads.getBannerInGameMultiplayer().setPosition(pos);
                this.ads.getBannerInGameMultiplayer().setOffset(0, 0);
            }

            // banner menu
            if (this.adModel.getBannerMenu().isActive() && this.adModel.getBannerMenu().getTags().size() > 0) {
                SmartAdsInformationHelper.instance().log(String.format("(%s) *** Setup BANNER MENU", getClass().getName()));

                this.ads.setBannerMenu(new BannerAd(SmartAdsManager.instance().createBanner(
                        this.currentActivity,
                        this.adModel.getBannerMenu().getBannerType(),
                        this.adModel.getBannerMenu().getTags(),
                        this.bannerSize,
                        this.adModel.getBannerMenu().getRefreshInterval(),
                        "BANNER_MENU"))
                );

                SmartBannerPosition pos = SmartBannerPosition.valueOf((String) appProperties.get("bannerMenuPosition"));
                this.ads.getBannerMenu().setPosition(pos);
                this.ads.getBannerMenu().setOffset(0, 0);

                // When both the menu and the single-player banner exist, the single-player banner
                // is disabled and the mode becomes MENU, so setup ends with the menu group
                // current.
                if (this.ads.getBannerInGameSinglePlayer() != null) {
                    this.ads.getBannerInGameSinglePlayer().setEnabled(false);
                    currentBannerMode = BannerMode.MENU;
                }
            }

            // interstitial in game
            if (this.adModel.getInGameInterstitial().isActive() && this.adModel.getInGameInterstitial().getTags().size() > 0) {
                // Creation also depends on the game's switch; if the switch is off now, a later
                // setInGameInterstitialEnabled(true) can build the ad.
                SmartAdsInformationHelper.instance().log(String.format("(%s) *** Setup FULL INGAME SP", getClass().getName()));
                if (this.inGameInterstitialEnabled) {
                    initInGameInterstitial();
                } else {
                    SmartAdsInformationHelper.instance().log(String.format("(%s) FULL INGAME SP - not created - disabled by game code", getClass().getName()));
                }
            }

            if (this.adModel.getMatchStartSinglePlayer().isActive() && this.adModel.getMatchStartSinglePlayer().getTags().size() > 0) {
                // The single-player and multiplayer match start and match end slots all go through
                // startMatchStartOrEndInterstitial, each with its own identifier string.
                SmartAdsInformationHelper.instance().log(String.format("(%s) *** Setup MATCH START SP", getClass().getName()));
                this.ads.setMatchStartSinglePlayer(startMatchStartOrEndInterstitial(
                        this.adModel.getMatchStartSinglePlayer(),
                        this.adModel.getMatchStartSinglePlayer().getBannerType(),
                        "SINGLE_PLAYER_FULL_MATCHSTART"
                ));
            }

            if (this.adModel.getMatchEndSinglePlayer().isActive() && this.adModel.getMatchEndSinglePlayer().getTags().size() > 0) {
                SmartAdsInformationHelper.instance().log(String.format("(%s) *** Setup MATCH END SP", getClass().getName()));
                this.ads.setMatchEndSinglePlayer(startMatchStartOrEndInterstitial(
                        this.adModel.getMatchEndSinglePlayer(),
                        this.adModel.getMatchEndSinglePlayer().getBannerType(),
                        "SINGLE_PLAYER_FULL_MATCHEND"
                ));
            }

            if (this.adModel.getMatchStartMultiplayer().isActive() && this.adModel.getMatchStartMultiplayer().getTags().size() > 0) {
                SmartAdsInformationHelper.instance().log(String.format("(%s) *** Setup MATCH START MP", getClass().getName()));
                this.ads.setMatchStartMultiplayer(startMatchStartOrEndInterstitial(
                        this.adModel.getMatchStartMultiplayer(),
                        this.adModel.getMatchStartMultiplayer().getBannerType(),
                        "MULTI_PLAYER_FULL_MATCHSTART"
                ));
            }

            if (this.adModel.getMatchEndMultiplayer().isActive() && this.adModel.getMatchEndMultiplayer().getTags().size() > 0) {
                SmartAdsInformationHelper.instance().log(String.format("(%s) *** Setup MATCH END MP", getClass().getName()));
                this.ads.setMatchEndMultiplayer(startMatchStartOrEndInterstitial(
                        this.adModel.getMatchEndMultiplayer(),
                        this.adModel.getMatchEndMultiplayer().getBannerType(),
                        "MULTI_PLAYER_FULL_MATCHEND"
                ));
            }

            // medium rect
            if (this.adModel.getMediumRectangle().isActive() && this.adModel.getMediumRectangle().getTags().size() > 0) {
                // The medium rectangle is only created here; preloadMediumRect loads it later and
                // showMediumRect shows it.
                SmartAdsInformationHelper.instance().log(String.format("(%s) *** Setup MEDIUM RECT", getClass().getName()));
                int index = SmartAdsManager.instance().createMediumRect(
                        this.currentActivity,
                        this.adModel.getMediumRectangle().getBannerType(),
                        this.adModel.getMediumRectangle().getTags(),
                        "MEDIUM_RECT"
                );
                this.ads.setMediumRectangle(new MediumRect(index));
                SmartBannerPosition pos = SmartBannerPosition.valueOf((String) appProperties.get("mediumRectPosition"));
                this.ads.getMediumRectangle().setPosition(pos);
                this.ads.getMediumRectangle().setOffset(0, 0);
            }

            // Posted after all placements are built, so listeners see a complete inventory; it is
            // not posted if a position lookup throws.
            AdManagerEvents.post("kadsReady");

        } catch (JSONException e) {
            e.printStackTrace();
            throw  new RuntimeException("App properties cannot be null.");
        }
    }

    /**
     * The size string in the definition picks the creator. The interstitial size goes to
     * createInterstitial together with the model's Wi-Fi and cellular cascade retry intervals, and
     * any other size goes to createFullscreenAd. Both use EVENT_COUNT with the definition's
     * display probability, and the returned index is wrapped in a FullscreenAd tagged with its
     * size. valueOf throws IllegalArgumentException for a size name the enum lacks.
     */
    private FullscreenAd startMatchStartOrEndInterstitial(StartEndInterstitialDefinitions def, Types.BannerType bannerType, String identifier) {
        FullscreenAd ad;
        if (Types.BannerSizeType.BANNER_SIZE_TYPE_INTERSTITIAL == Types.BannerSizeType.valueOf(def.getSize())) {
            int index = SmartAdsManager.instance().createInterstitial(
                    this.currentActivity,
                    bannerType,
                    def.getTags(),
                    SmartAd.ExhibitionType.EVENT_COUNT,
                    99999999,
                    def.getDisplayProbability(),
                    this.adModel.getCascadeRetryInWifiIntervalInSec(),
                    this.adModel.getCascadeRetryInCellularIntervalInSec(),
                    identifier);
            ad = new FullscreenAd(index, Types.BannerSizeType.BANNER_SIZE_TYPE_INTERSTITIAL);
        } else {
            // stretched is true only for the stretched 300x250 size; every other non-interstitial
            // size is created unstretched.
            boolean stretched = (Types.BannerSizeType.BANNER_SIZE_TYPE_SIZE_300_x_250_STRETCHED == Types.BannerSizeType.valueOf(def.getSize()));

            int index = SmartAdsManager.instance().createFullscreenAd(
                    this.currentActivity,
                    bannerType,
                    def.getTags(),
                    SmartAd.ExhibitionType.EVENT_COUNT,
                    99999999,
                    def.getDisplayProbability(),
                    stretched,
                    identifier);
            ad = new FullscreenAd(index, Types.BannerSizeType.valueOf(def.getSize()));
        }
        return ad;
    }

    /**
     * Registers a custom fullscreen ad under key, always as an interstitial of the custom banner
     * type, and showCustomInterstitial(key) shows it later. It reads the cascade intervals from
     * adModel, so the model must be loaded first.
     */
    public void setupInterstitial(String key, List<TagValueData> tags, int displayProbability) {
        SmartAdsInformationHelper.instance().log(String.format("(%s) *** Setup CUSTOM FULLSCREEN with key: %s", getClass().getName(), key));

        int index = SmartAdsManager.instance().createInterstitial(
                this.currentActivity,
                Types.BannerType.BANNER_TYPE_FULL_CUSTOM,
                tags,
                SmartAd.ExhibitionType.EVENT_COUNT,
                99999999,
                displayProbability,
                this.adModel.getCascadeRetryInWifiIntervalInSec(),
                this.adModel.getCascadeRetryInCellularIntervalInSec(),
                "CUSTOM_FULLSCREEN_" + key);
        ads.addCustomFullscreenAd(key, new FullscreenAd(index, Types.BannerSizeType.BANNER_SIZE_TYPE_INTERSTITIAL));
    }

    /**
     * Returns unchanged when an in-game ad already exists, so repeated enable calls create neither
     * duplicate ads nor extra fat-finger timers.
     */
    private void initInGameInterstitial() {
        if (this.ads != null && this.ads.getInterstitialInGame() != null) {
            SmartAdsInformationHelper.instance().log(String.format("(%s) initInGameInterstitial: already created", getClass().getName()));
            return;
        }

        boolean stretched = true;

        SmartAd.ExhibitionType type;
        long value;
        int displayProbability;

        // Three cases. With time criteria and fat finger on, the ad is created as EVENT_COUNT with
        // probability 100, and the timer drives showing. With time criteria alone, the value in
        // seconds becomes a TIME_INTERVAL in milliseconds, so 30 becomes 30000. With any other
        // criteria, the value is passed as an event count unchanged.
        if (Types.TagCriteriaType.TAG_CRITERIA_TYPE_TIME_IN_SECONDS == Types.TagCriteriaType.valueOf(this.adModel.getInGameInterstitial().getType())) {
            if (this.adModel.isFatFingerEnabled()) {
                SmartAdsInformationHelper.instance().log(String.format("(%s) Fat finger enabled (%s)", getClass().getName(), SmartAdsInformationHelper.instance().today()));
                type = SmartAd.ExhibitionType.EVENT_COUNT;
                value = 999999999;
                displayProbability = 100;

                this.fatFingerShowOnNextIteration = false;

                // The first fat-finger period starts now: the value in seconds times 1000L, so 45
                // gives 45000 ms, and the long factor keeps large values from overflowing an int.
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handleFatFingerTimeOut();
                    }
                }, this.adModel.getInGameInterstitial().getValue() * 1000L);
            } else {
                type = SmartAd.ExhibitionType.TIME_INTERVAL;
                value = this.adModel.getInGameInterstitial().getValue() * 1000L;
                displayProbability = this.adModel.getInGameInterstitial().getDisplayProbability();
            }
        } else {
            type = SmartAd.ExhibitionType.EVENT_COUNT;
            value = this.adModel.getInGameInterstitial().getValue();
            displayProbability = this.adModel.getInGameInterstitial().getDisplayProbability();
        }

        // Uses the same size switch as startMatchStartOrEndInterstitial, but with the exhibition
        // type, value and probability chosen above and the fixed identifier
        // "SINGLE_PLAYER_FULL_INGAME".
        if (Types.BannerSizeType.BANNER_SIZE_TYPE_INTERSTITIAL == Types.BannerSizeType.valueOf(this.adModel.getInGameInterstitial().getSize())) {
            int index = SmartAdsManager.instance().createInterstitial(
                    this.currentActivity,
                    this.adModel.getInGameInterstitial().getBannerType(),
                    this.adModel.getInGameInterstitial().getTags(),
                    type,
                    value,
                    displayProbability,
                    this.adModel.getCascadeRetryInWifiIntervalInSec(),
                    this.adModel.getCascadeRetryInCellularIntervalInSec(),
                    "SINGLE_PLAYER_FULL_INGAME");

            this.ads.setInterstitialInGame(new FullscreenAd(index, Types.BannerSizeType.BANNER_SIZE_TYPE_INTERSTITIAL));
        } else {
            stretched = (Types.BannerSizeType.BANNER_SIZE_TYPE_SIZE_300_x_250_STRETCHED == Types.BannerSizeType.valueOf(this.adModel.getInGameInterstitial().getSize()));

            int index = SmartAdsManager.instance().createFullscreenAd(
                    this.currentActivity,
                    this.adModel.getInGameInterstitial().getBannerType(),
                    this.adModel.getInGameInterstitial().getTags(),
                    type,
                    value,
                    displayProbability,
                    stretched,
                    "SINGLE_PLAYER_FULL_INGAME");

            this.ads.setInterstitialInGame(new FullscreenAd(index, Types.BannerSizeType.valueOf(this.adModel.getInGameInterstitial().getSize())));
        }
    }

    /**
     * Runs on the Timer thread when a fat-finger period ends and draws rand from 1 to 100. At or
     * below getFatFingerProbability, the ad waits for the next registerEventAndTryToShow call;
     * otherwise it is shown at once and a new period starts. Example: with probability 30, a draw
     * of 17 defers the ad and a draw of 64 shows it now.
     */
    private void handleFatFingerTimeOut() {
        // The fired timer is cancelled and dropped before the decision, so a fresh Timer can be
        // created for the next period.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        // Math.random() * 100, truncated, gives 0 to 99, so after the increment rand is 1 to 100;
        // a probability of 0 never defers and a probability of 100 always defers.
        int rand = (int) (Math.random() * 100);
        rand++;

        SmartAdsInformationHelper.instance().log(String.format("(%s) Fat finger timeout (%s) - probability to show only on next touch: %d, random value: %d", getClass().getName(), SmartAdsInformationHelper.instance().today(), this.adModel.getFatFingerProbability(), rand));

        if (rand <= this.adModel.getFatFingerProbability()) {
            SmartAdsInformationHelper.instance().log(String.format("(%s) Will show ad on next touch", getClass().getName()));
            // No new timer is started on this branch; registerEventAndTryToShow starts the next
            // period after it shows the ad.
            this.fatFingerShowOnNextIteration = true;
        } else {
            SmartAdsInformationHelper.instance().log(String.format("(%s) Will show ad now", getClass().getName()));
            this.ads.getInterstitialInGame().show();
            SmartAdsInformationHelper.instance().log(String.format("(%s) Restarting fat finger timer (%s)", getClass().getName(), SmartAdsInformationHelper.instance().today()));
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handleFatFingerTimeOut();
                }
            }, this.adModel.getInGameInterstitial().getValue() * 1000L);
        }
    }

    // set methods
    public BannerMode getCurrentBannerMode() {
        return this.currentBannerMode;
    }

    /**
     * Enables exactly the banner that matches mode and disables the others that exist. When the
     * inventory has neither a menu nor a multiplayer banner, the call returns without changes,
     * leaving the single-player banner and currentBannerMode as they are. With no inventory at
     * all, only the mode is stored.
     */
    public void setCurrentBannerMode(BannerMode mode) {
        if (this.ads != null && this.ads.getBannerMenu() == null && this.ads.getBannerInGameMultiplayer() == null)
            return;

        if (this.ads != null && this.ads.getBannerMenu() != null) {
            this.ads.getBannerMenu().setEnabled(mode == BannerMode.MENU);
        }
        if (this.ads != null && this.ads.getBannerInGameSinglePlayer() != null) {
            this.ads.getBannerInGameSinglePlayer().setEnabled(mode == BannerMode.SINGLE_PLAYER);
        }
        if (this.ads != null && this.ads.getBannerInGameMultiplayer() != null) {
            this.ads.getBannerInGameMultiplayer().setEnabled(mode == BannerMode.MULTI_PLAYER);
        }

        this.currentBannerMode = mode;
    }

    // interstitials methods
    public void showInGameInterstitial() {
        // The slot is null when the placement was inactive, was disabled by game code or is not
        // yet set up, or when the inventory was dropped after a purchase; the call then only logs.
        if (this.ads != null && this.ads.getInterstitialInGame() != null) {
            SmartAdsInformationHelper.instance().log(String.format("(%s) showInGameInterstitial", getClass().getName()));
            this.ads.getInterstitialInGame().show();
        } else {
            SmartAdsInformationHelper.instance().log(String.format("(%s) showInGameInterstitial: not active or ads were removed", getClass().getName()));
        }
    }

    public void showMatchStartSinglePlayer() {
        if (this.ads != null && this.ads.getMatchStartSinglePlayer() != null) {
            SmartAdsInformationHelper.instance().log(String.format("(%s) showMatchStartSinglePlayer", getClass().getName()));
            this.ads.getMatchStartSinglePlayer().show();
        } else {
            SmartAdsInformationHelper.instance().log(String.format("(%s) showMatchStartSinglePlayer: not active or ads were removed", getClass().getName()));
        }
    }

    public void showMatchEndSinglePlayer() {
        if (this.ads != null && this.ads.getMatchEndSinglePlayer() != null) {
            SmartAdsInformationHelper.instance().log(String.format("(%s) showMatchEndSinglePlayer", getClass().getName()));
            this.ads.getMatchEndSinglePlayer().show();
        } else {
            SmartAdsInformationHelper.instance().log(String.format("(%s) showMatchEndSinglePlayer: not active or ads were removed", getClass().getName()));
        }
    }

    public void showMatchStartMultiplayer() {
        if (this.ads != null && this.ads.getMatchStartMultiplayer() != null) {
            SmartAdsInformationHelper.instance().log(String.format("(%s) showMatchStartMultiplayer", getClass().getName()));
            this.ads.getMatchStartMultiplayer().show();
        } else {
            SmartAdsInformationHelper.instance().log(String.format("(%s) showMatchStartMultiplayer: not active or ads were removed", getClass().getName()));
        }
    }

    public void showMatchEndMultiplayer() {
        if (this.ads != null && this.ads.getMatchEndMultiplayer() != null) {
            SmartAdsInformationHelper.instance().log(String.format("(%s) showMatchEndMultiplayer", getClass().getName()));
            this.ads.getMatchEndMultiplayer().show();
        } else {
            SmartAdsInformationHelper.instance().log(String.format("(%s) showMatchEndMultiplayer: not active or ads were removed", getClass().getName()));
        }
    }

    /**
     * Custom ads come from setupInterstitial; an unknown key only logs.
     */
    public void showCustomInterstitial(String key) {
        if (this.ads != null && this.ads.getCustomFullscreenAd(key) != null) {
            SmartAdsInformationHelper.instance().log(String.format("(%s) showCustomInterstitial(%s)", getClass().getName(), key));
            this.ads.getCustomFullscreenAd(key).show();
        } else {
            SmartAdsInformationHelper.instance().log(String.format("(%s) showCustomInterstitial(%s): not active or ads were removed", getClass().getName(), key));
        }
    }

    public void registerEventAndTryToShow() {
    	
        // With fat finger on, the ad is shown only when the last timeout deferred it, and the next
        // period then starts. Otherwise counting and display are left to the ad's own
        // registerEventAndTryToShow.
        if (this.ads != null && this.ads.getInterstitialInGame() != null) {

            // adModel is used without a null check; an in-game ad exists only after
            // setupAdsDelayed or setInGameInterstitialEnabled, and both run after the model is
            // loaded.
            if (this.adModel.isFatFingerEnabled()) {
                if (this.fatFingerShowOnNextIteration) {
                    this.ads.getInterstitialInGame().show();
                    // fatFingerShowOnNextIteration is cleared here, so later touches before the
                    // next timeout do nothing and only one timer is started.
                    this.fatFingerShowOnNextIteration = false;
                    timer = new Timer();

                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            handleFatFingerTimeOut();
                        }
                    }, this.adModel.getInGameInterstitial().getValue() * 1000L);
                }
            } else {
                this.ads.getInterstitialInGame().registerEventAndTryToShow();
            }
        }
    }

    // medium rect methods
    public boolean showMediumRect(final long delay) {
        boolean shown = false;
        if (this.ads != null && this.ads.getMediumRectangle() != null) {
            if (!mediumRectAvailable) {
                SmartAdsInformationHelper.instance().log(String.format("(%s) showMediumRect - ad not loaded, will not show", getClass().getName()));
            } else {
                if (delay > 0) {

                    timerMR = new Timer();
                    timerMR.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // TimerTask runs on a background thread, so enabling the view is
                            // posted to the activity's UI thread.
                            currentActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showMediumRectDelayed();
                                }
                            });
                        }
                    }, delay);

                } else {
                    this.ads.getMediumRectangle().setEnabled(true);
                    this.mediumRectAvailable = false;
                }

                // The log divides milliseconds by 1000 with integer division, so a delay of 2500
                // is reported as 2 seconds.
                SmartAdsInformationHelper.instance().log(String.format("(%s) showMediumRect - will show in %d seconds", getClass().getName(), delay / 1000));
                shown = true;
            }
        }

        return shown;
    }

    /**
     * Runs on the UI thread, posted from the timerMR thread, and cancels that one-shot timer, as
     * handleFatFingerTimeOut does.
     */
    private void showMediumRectDelayed() {
        if (this.ads != null && this.ads.getMediumRectangle() != null) {

            if (timerMR != null) {
                timerMR.cancel();
                timerMR = null;
            }

            this.ads.getMediumRectangle().setEnabled(true);
            this.mediumRectAvailable = false;
        }
    }

    /**
     * Starts a load only when nothing is loaded or loading, and then only if a draw from 1 to 100
     * is at or below the slot's display probability or forceLoad is true. Example: probability 40
     * loads on a draw of 25 and skips on 73. The outcome arrives later through the events
     * registered in start.
     */
    public void preloadMediumRect(boolean forceLoad) {
        if (this.ads != null && this.ads.getMediumRectangle() != null) {

            int rand = (int) (Math.random() * 100);
            rand++;

            if (this.mediumRectAvailable) {
                SmartAdsInformationHelper.instance().log(String.format("(%s) preloadMediumRect: ad already loaded", getClass().getName()));
            } else if (this.mediumRectLoading) {
                SmartAdsInformationHelper.instance().log(String.format("(%s) preloadMediumRect: already loading", getClass().getName()));

            } else {
                SmartAdsInformationHelper.instance().log(String.format("(%s) preloadMediumRect - probability: %d, result: %d, force load: %s", getClass().getName(), this.adModel.getMediumRectangle().getDisplayProbability(), rand, forceLoad));

                if (rand <= this.adModel.getMediumRectangle().getDisplayProbability() || forceLoad) {
                    // Set before refresh, so a second preload before the result arrives is
                    // skipped.
                    this.mediumRectLoading = true;
                    this.ads.getMediumRectangle().refresh();
                }
            }
        }
    }

    /**
     * Only disables the view; it neither loads a new ad nor changes the availability flags.
     */
    public void hideMediumRect() {
        if (this.ads != null && this.ads.getMediumRectangle() != null) {
            this.ads.getMediumRectangle().setEnabled(false);
        }
    }

    /**
     * Refreshes directly, without the availability checks, the probability roll or the
     * mediumRectLoading flag that preloadMediumRect uses; the result still arrives through the
     * same events.
     */
    public void refreshMediumRect() {
        if (this.ads != null && this.ads.getMediumRectangle() != null) {
            this.ads.getMediumRectangle().refresh();
        }
    }

    public boolean isMediumRectAvailable() {
        return this.mediumRectAvailable;
    }

    /**
     * Reacts only when the event's ad is exactly a MediumRectAd, because the classes are compared
     * with ==; subclasses and other ad types leave the flags alone.
     */
    private void mediumRectHandler(HashMap<String, Object> userInfo) {
        SmartAd ad = (SmartAd) userInfo.get("ad");
        if (ad.getClass() == MediumRectAd.class) {
            this.mediumRectAvailable = true;
            this.mediumRectLoading = false;
        }
    }

    /**
     * After a failure the load is retried 10 seconds later, and each further failure event
     * schedules another retry, so loading repeats every 10 seconds while failures continue.
     */
    private void mediumRectFailedHandler(HashMap<String, Object> userInfo) {
        SmartAd ad = (SmartAd) userInfo.get("ad");
        if (ad.getClass() == MediumRectAd.class) {
            this.mediumRectLoading = false;

            timerRetryMR = new Timer();
            timerRetryMR.schedule(new TimerTask() {
                @Override
                public void run() {
                    tryToLoad();
                }
            }, 10 * 1000);
        }
    }

    /**
     * Runs on the retry Timer thread: it drops the one-shot timer, then marks the slot as loading
     * and refreshes it if the slot still exists.
     */
    private void tryToLoad() {
        if (timerRetryMR != null) {
            timerRetryMR.cancel();
            timerRetryMR = null;
        }

        if (this.ads != null && this.ads.getMediumRectangle() != null) {
            this.mediumRectLoading = true;
            this.ads.getMediumRectangle().refresh();
        }
    }

    // banner methods
    public void refreshBanner() {
        // Only the banner of the current mode is refreshed; if that banner does not exist, nothing
        // happens, even when another banner does.
        if (currentBannerMode == BannerMode.MENU && this.ads != null && this.ads.getBannerMenu() != null) {
            this.ads.getBannerMenu().refresh();
        } else if (currentBannerMode == BannerMode.SINGLE_PLAYER && this.ads != null && this.ads.getBannerInGameSinglePlayer() != null) {
            this.ads.getBannerInGameSinglePlayer().refresh();
        } else if (currentBannerMode == BannerMode.MULTI_PLAYER && this.ads != null && this.ads.getBannerInGameMultiplayer() != null) {
            this.ads.getBannerInGameMultiplayer().refresh();
        }
    }

    /**
     * Looks up a model parameter by name. When several parameters share the name, the last one
     * wins; null comes back when none matches or the model is not loaded yet.
     */
    public String getAttribute(String attributeName) {

        if (this.adModel == null) {
            return null;
        }

        String value = null;

        for (Attribute param : adModel.getParameters()) {

            if (param.getAttribute().equals(attributeName)) {
                value = param.getValue();
            }
        }

        return value;
    }

    // player vip status
    public void registerPlayerVipStatus(boolean playerVip) {
        // Becoming VIP marks ads removed and, if setup had run, destroys the inventory and clears
        // initialized; the inventory object stays referenced. Losing VIP status reads the purchase
        // again from BillingManager and calls start, which sets ads up again only when no
        // remove-ads purchase exists. Passing false while not VIP does nothing.
        if (playerVip) {
            this.adsRemoved = true;
            this.playerVip = true;

            if (this.initialized) {
                if (this.getAds() != null) {
                    this.getAds().destroy();
                }
                this.initialized = false;
            }
        } else if (this.playerVip) {
            this.playerVip = false;
            this.adsRemoved = BillingManager.instance().removeAdsPurchased();
            if (!this.initialized) {
                this.start();
            }
        }
    }

    // purchase/restore methods
    public void purchaseRemoveAds() {

        // The product id comes from "removeAdsProductId" in the properties and is wrapped in a
        // minimal JSON object for ProductInfo. A JSON error in the properties is only printed, and
        // no purchase is started.
        String smartProperties = "smart_ads_phone_properties";
        if (ScreenMetrics.isTablet(currentActivity)) {
            smartProperties = "smart_ads_tablet_properties";
        }
        int identifier = currentActivity.getResources().getIdentifier(smartProperties, "raw", this.currentActivity.getPackageName());
        String jsonString = readRawTextFile(currentActivity, identifier);

        try {
            JSONObject appProperties = new JSONObject(jsonString);
            String productId = appProperties.getString("removeAdsProductId");

            ProductInfo productInfo = new ProductInfo("{\"productId\": \"" + productId + "\"}");
            BillingManager.instance().purchaseProduct(currentActivity, productInfo, new BillingManager.BillingManagerListener() {
                @Override
                public void onFetchedProducts(ProductInfo[] productsInfo) {

                }

                @Override
                public void onRestore(List<PurchaseData> restoredProductsWithPurchases) {

                }

                @Override
                public void onComplete(PurchaseData purchasedProductData) {
                    // Billing state is updated, "kadsRemoved" posted and adsRemoved set before
                    // teardown, so a later requestTagsResponse skips setup.
                    BillingManager.instance().updateRemoveAdsPurchased();
                    AdManagerEvents.post("kadsRemoved");
                    adsRemoved = true;

                    // Teardown runs on the UI thread: the fat-finger timer is cancelled, every ad
                    // destroyed and the inventory set to null. After that every slot check in this
                    // class fails, and the show methods only log.
                    currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                            ads.destroy();
                            ads = null;
                        }
                    });
                }

                @Override
                public void onError(String data) {
                    // Failure and cancellation are only reported as events; adsRemoved is left
                    // unchanged.
                    AdManagerEvents.post("kadsNotRemoved");
                }

                @Override
                public void onCancel() {
                    AdManagerEvents.post("kadsRemoveCanceled");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void restorePurchases() {

        // Asks BillingManager for earlier purchases; only onRestore and onError act on the result.
        BillingManager.instance().restorePreviouslyProducts(new BillingManager.BillingManagerListener() {
            @Override
            public void onFetchedProducts(ProductInfo[] productsInfo) {

            }

            @Override
            public void onRestore(List<PurchaseData> restoredProductsWithPurchases) {

                String smartProperties = "smart_ads_phone_properties";
                if (ScreenMetrics.isTablet(currentActivity)) {
                    smartProperties = "smart_ads_tablet_properties";
                }
                int identifier = currentActivity.getResources().getIdentifier(smartProperties, "raw", currentActivity.getPackageName());
                String jsonString = readRawTextFile(currentActivity, identifier);

                try {
                    JSONObject appProperties = new JSONObject(jsonString);
                    String productId = (String) appProperties.get("removeAdsProductId");
                    // Each restored purchase whose product id equals "removeAdsProductId" triggers
                    // the same teardown as a completed purchase.
                    for (PurchaseData restoredProductData : restoredProductsWithPurchases) {
                        if (restoredProductData.getProductId().equals(productId)) {
                            SmartAdsInformationHelper.instance().log(String.format("(%s) purchase restored", getClass().getName()));

                            BillingManager.instance().updateRemoveAdsPurchased();

                            AdManagerEvents.post("kadsRestored");

                            adsRemoved = true;

                            currentActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (timer != null) {
                                        timer.cancel();
                                        timer = null;
                                    }
                                    ads.destroy();
                                    ads = null;
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    throw  new RuntimeException("App properties cannot be null.");
                }
            }

            @Override
            public void onComplete(PurchaseData purchasedProductData) {

            }

            @Override
            public void onError(String data) {
                AdManagerEvents.post("kadsNotRestored");
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * True for either a remove-ads purchase or VIP status, so callers get one answer for both.
     */
    public boolean removeAdsPurchased() {
        return (this.adsRemoved || this.playerVip);
    }

    // get methods
    public AdModel getAdModel() {
        return this.adModel;
    }

    public AdInventory getAds() {
        return this.ads;
    }


    // BillingManager methods
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the host activity's result unchanged to BillingManager.
        BillingManager.instance().onActivityResult(requestCode, resultCode, data);
    }
}
