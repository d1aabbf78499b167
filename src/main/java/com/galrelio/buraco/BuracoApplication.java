/*
 * Application class that wires up the game's singletons and reacts to activity and foreground
 * changes. onCreate starts the console server, runs createInstances, starts the Adjust tracker,
 * probes a host name on a background thread and records the app name and version. createInstances
 * and the store-goods block in onActivityCreated are guarded by flags, so each does its work once
 * per process even though every new activity reaches them. Going to the background disconnects
 * Google Play Games and syncs SpiadManager, and returning to the foreground reconnects Play Games
 * if needed.
 */
package com.galrelio.buraco;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;

import br.com.lormeren.ln.android.application.LormerenApplication;

import com.lormeren.android.adjusttracker.AdjustTracker;
import com.lormeren.billing.BillingManager;
import com.lormeren.buraco.LeakCanaryUtil;
import com.lormeren.currency.WalletDefaultReceiver;
import com.lormeren.currency.WalletManager;
import com.lormeren.currency.WalletType;
import com.lormeren.customevents.CustomEvents;
import com.lormeren.gamesapplication.GamesApplication;
import com.lormeren.googleanalytics.GoogleAnalytics;
import com.lormeren.playgames.v2.GooglePlayGames;
import com.lormeren.smartconsole.SmartConsole;
import com.lormeren.smartlayout.SmartLayout;
import com.lormeren.social.EventsBrokerV2;
import com.lormeren.spiad.SpiadManager;
import com.lormeren.ui.dialog.DialogManager;
import com.lormeren.util.DialogMaker;
import com.lormeren.util.Logger;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.galrelio.analytics.AnalyticsManager;
import com.galrelio.billing.BuracoItemsManager;
import com.galrelio.buraco.dailybonus.DailyBonusManager;
import com.galrelio.buraco.reward.Monetization;
import com.galrelio.buraco.sound.GameSoundsManager;
import com.galrelio.buraco.stores.StoresConfigs;
import com.galrelio.facebook.FacebookManager;
import com.galrelio.installationStat.InstallationStatManager;
import com.galrelio.multiplayer.dialogs.username.ChangeNameManager;
import com.galrelio.multiplayer.login.LoginManager;
import com.galrelio.singleplayer.friendsrequest.FriendTimeoutManager;
import com.galrelio.update.AppUpdateManager;
import com.galrelio.util.DeviceInfoHelper;

import java.net.InetAddress;

public class BuracoApplication extends GamesApplication {

    /**
     * Simple class name of the activity most recently stopped, set in onActivityStopped.
     */
    public static String lastActivity = "";
    public static String appName = "";
    /**
     * Built in onCreate from the version name, "-c" and the version code; stays empty if the
     * package lookup fails.
     */
    public static String appVersion = "";

    private final String TAG = BuracoApplication.class.getSimpleName();

    /**
     * These flags keep the once-only steps from repeating: hasCreatedInstance guards
     * createInstances, and the other two guard the blocks in onActivityCreated.
     */
    private boolean hasReportedConnectionStatus = false;
    private boolean storeGoodsFetched = false;
    private boolean hasCreatedInstance = false;

    @Override
    public void onCreate() {
        super.onCreate();

        LeakCanaryUtil.enable(this);
        // The local notifications' job reads this instance and needs the job manager created.
        LormerenApplication.init(this);

        SmartConsole.instance().setAppContext(this);
        SmartConsole.instance().startServer();

        createInstances(this);

        // The Adjust tracker reads its app token from the manifest's meta-data.
        getAdjustTracker().initializeAdjust();

        // Resolves a fixed host name off the main thread, since a DNS lookup may block. The
        // console server is started again only when the name resolves; any failure, such as an
        // unknown host, is only printed.
        Thread threadLormerenNetwork = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String hostname = "qa-environment.example";
                    InetAddress address = InetAddress.getByName(hostname);
                    if(address.getHostAddress() != null) {
                        SmartConsole.instance().startServer();
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });

        threadLormerenNetwork.start();
        
        try {
            // For versionName "1.4" and versionCode 12 this yields "1.4-c12"; any exception here
            // is swallowed and leaves both fields as they were.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appName = getResources().getString(R.string.app_name);
            appVersion = pInfo.versionName + "-c" + String.valueOf(pInfo.versionCode);
        } catch (Exception e) {
        }
        
        EventsBrokerV2.getInstance().init(getApplicationContext());
    }
    
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Lets the inherited handler act first, then writes the stack trace to the game's logger.
        super.uncaughtException(thread, ex);
        Logger.log("Buraco Application", "The application crashed with exception: \n" + Log.getStackTraceString(ex));
        Logger.log("Buraco Application", "Please report this log to developer now! :)");
    }
    
    /**
     * Works only on its first call. It is called from onCreate and again from every
     * onActivityCreated, so later calls return at once. Order matters wherever a singleton is read
     * right after it is made: StoresConfigs is created before isPlaystoreBuild is queried, and
     * CustomEvents and SpiadManager are configured straight after their createInstance calls.
     * AdManager is created here so that BannerActivity can call AdManager.getInstance without it
     * throwing.
     */
    private void createInstances(Context context) {
        if (!hasCreatedInstance) {
            // The flag is set before the work starts, so a failure part-way through is not
            // retried.
            hasCreatedInstance = true;
            
            SmartLayout.setupSmartLayout(720.0f, 1280.0f);

            /* Creating Logger Instance */
            Logger.createLogger(context.getApplicationContext());
            
            Logger.log(context.getClass(), "Creating all singletons instances of the game...");
            
            StoresConfigs.createInstance(context.getApplicationContext());
            DeviceInfoHelper.init(getApplicationContext());
            GameSoundsManager.INSTANCE.loadGameSounds(getApplicationContext());
            FriendTimeoutManager.INSTANCE.initialize(getApplicationContext());
            DialogManager.INSTANCE.initialize(getApplicationContext(), "fonts/KOMIKAX_0.ttf");
            ChangeNameManager.INSTANCE.initialize(getApplicationContext(), "fonts/KOMIKAX_0.ttf");
            InstallationStatManager.INSTANCE.registerAppStartup(getApplicationContext());


            LoginManager.instanceApplicationContext(getApplicationContext());

            // The version check runs only for builds whose store configuration reports the Play
            // Store.
            if (StoresConfigs.instance().isPlaystoreBuild()) {
                AppUpdateManager.INSTANCE.checkLatestVersion(getApplicationContext());
            }

            FacebookManager.createInstance(context.getApplicationContext());
            BillingManager.createInstance(context.getApplicationContext());
            BillingManager.createInstance(context.getApplicationContext());
            CustomEvents.createInstance(context.getApplicationContext());
            CustomEvents.instance().setupApplication(null, null);
            GoogleAnalytics.createInstance(context.getApplicationContext());
            AdManager.createInstance(context.getApplicationContext());

            GooglePlayGames.createInstance(context.getApplicationContext());
            SpiadManager.createInstance(context.getApplicationContext());
            SpiadManager.instance().setApplicationName(BuracoConstants.BURACO_APP_ID);

            DailyBonusManager.createInstance(context.getApplicationContext());
        }
    }

    @Override
    public void onActivityCreated(final Activity activity, Bundle savedInstanceState) {
        super.onActivityCreated(activity, savedInstanceState);
        
        createInstances(activity);

        AnalyticsManager.createInstance(activity);
        
        if (!hasReportedConnectionStatus) {
            hasReportedConnectionStatus = true;
            AnalyticsManager.instance().reportConnectionStatus(this);
        }
        
        // storeGoodsFetched is set only after every step below finishes, so if one of them throws,
        // the block runs again for the next activity.
        if (!storeGoodsFetched) {
            Logger.logDebug(TAG, "FEATURE_BILLING", "onActivityCreated()", "BuracoItemsManager.fetchAvailableItems()");

            BuracoItemsManager.fetchAvailableItems(activity);

            Monetization monetization = Monetization.getInstance(this);
            WalletManager.createInstance(this);
            // Supplies the starting balance for each wallet type: coins and rubies take their
            // defaults from Monetization, and any other type starts at 0. The receiver is
            // installed before initializeWallet is called.
            WalletManager.instance().setDefaultReceiver(new WalletDefaultReceiver() {
                @Override
                public int defaultWalletValue(WalletType walletType) {
                    switch (walletType) {
                        case COIN:
                            return monetization.getDefaultInitialChargeCoins();
                        case RUBY:
                            return monetization.getDefaultInitialChargeRubies();
                        default:
                            break;
                    }
                    
                    return 0;
                }
            });
            WalletManager.instance().initializeWallet();
            
            storeGoodsFetched = true;
        }
    }
    
    @Override
    public void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);
    }
    
    @Override
    public void onActivityPaused(Activity activity) {
        super.onActivityPaused(activity);
    }
    
    @Override
    public void onActivityStopped(Activity activity) {
        super.onActivityStopped(activity);
        lastActivity = activity.getClass().getSimpleName();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);
        // On every resume, passes the resuming activity's intent data, which may be null, to the
        // AdWords conversion reporter.
        AdWordsConversionReporter.registerReferrer(this, activity.getIntent().getData());
    }
    
    @Override
    protected void onBecameBackground() {
        super.onBecameBackground();
        GooglePlayGames.instance().disconnect();
        SpiadManager.instance().spiadSync();
    }
    
    @Override
    protected void onBecameForeground() {
        super.onBecameForeground();
        // Runs only when Play Games is not already connected, and closes the progress dialog
        // before reconnecting.
        if (!GooglePlayGames.instance().isConnected()) {
            DialogMaker.closeProgressDialog();
            GooglePlayGames.instance().connect();
        }
    }
    
    /**
     * The loader resolves the context through BuracoApplication.instance() when the tracker asks
     * for it, not when the loader is made.
     */
    private static AdjustTracker.ContextLoader getContextLoader() {
        return new AdjustTracker.ContextLoader() {
            @Override
            public Context loadContext() {
                return BuracoApplication.instance();
            }
        };
    }
    /**
     * A new loader is built on every call and handed to AdjustTracker.getInstance.
     */
    public static AdjustTracker getAdjustTracker() {
        return AdjustTracker.getInstance(getContextLoader());
    }
}
