/*
 * Keeps one shared tracker that records session and app events into packages, queues those
 * packages through PackageStorage and sends them, with every step gated by the operation mode from
 * RemoteConfigurationUtil. Calls to start and stop are counted: the first start sets up context,
 * advertising ID lookup, the marketing receiver and the remote config request, then begins
 * tracking, and the matching last stop suspends it. While tracking, events go into the current
 * PackageBuilder; a context change, a heartbeat or a stop closes that package into the queue and a
 * new builder takes over. Results that arrive later come back through the handler and the
 * CallbackInterface methods.
 */
package com.galrelio.bi.mobile_tracker;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.galrelio.bi.mobile_tracker.events.MarketingBroadcastReceiver;
import com.galrelio.bi.mobile_tracker.events.MarketingEvent;
import com.galrelio.bi.mobile_tracker.events.SessionEvent;
import com.galrelio.bi.mobile_tracker.events.TrackerEvents;
import com.galrelio.bi.mobile_tracker.interfaces.CallbackInterface;
import com.galrelio.bi.mobile_tracker.packageInfo.PackageBuilder;
import com.galrelio.bi.mobile_tracker.packageInfo.PackageContext;
import com.galrelio.bi.mobile_tracker.packageInfo.PackageRequest;
import com.galrelio.bi.mobile_tracker.packageInfo.PackageStorage;
import com.galrelio.bi.mobile_tracker.utils.DateUtil;
import com.galrelio.bi.mobile_tracker.utils.HeartbeatUtil;
import com.galrelio.bi.mobile_tracker.utils.PersistentConfigUtil;
import com.galrelio.bi.mobile_tracker.utils.RemoteConfigurationUtil;
import com.galrelio.bi.mobile_tracker.utils.SharedPreferencesUtil;
import com.galrelio.bi.mobile_tracker.utils.TrackerLogs;

import java.io.File;

public final class ANTracker implements CallbackInterface {

    /**
     * Created lazily by getInstance, so every caller shares one tracker and its counters.
     */
    private static ANTracker instance;
    private RemoteConfigurationRequest configurationRequest;
    /**
     * Set once, from the context of the first start, and never replaced; a non-null value also
     * marks that initializeApp has already run.
     */
    private Context currActivity;
    private SessionTracker session;
    private PackageBuilder packageUtil;
    private PackageContext context;
    private HeartbeatUtil heartbeat;
    private PackageRequest sendRequest;
    private MarketingBroadcastReceiver mbReceiver;
    /**
     * Static and written only by setupAdjust, so pauseAdjust and resumeAdjust do nothing until the
     * manifest flag has been read as true.
     */
    private static boolean useAdjust = false;

    /**
     * Set before the request runs, so this instance issues at most one remote configuration
     * request.
     */
    private boolean configurationLoaded = false;

    /**
     * Receives the advertising ID that the lookup thread posts, where an empty string means the
     * lookup failed. It saves the ID and updates the operation mode with whether one was found. It
     * starts tracking only if the app is still started and the mode allows tracking.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            String advertisingId = msg.getData().getString("advertisingId");
            PersistentConfigUtil.saveAdvertisingID(advertisingId);
            TrackerLogs.logMessage(TrackerLogs.ActionTag.WORKFLOW_TAG, "Info received, loading config");
            RemoteConfigurationUtil.getInstance().updateOpMode(!advertisingId.equals(""));

            if (!advertisingId.equals("") && appStarted && RemoteConfigurationUtil.getInstance().getOperationMode() != RemoteConfigurationUtil.TrackerOpMode.DONT_TRACK) {
                trackingStarted = true;
                startTracking();
            }
        }
    };

    /**
     * True from the first start until the counter returns to zero; trackingStarted is true only
     * while startTracking has run without a matching stopTracking.
     */
    private boolean appStarted = false;
    private boolean trackingStarted = false;

    /**
     * Number of unmatched start calls, for example two starts then one stop leaves 1 and tracking
     * goes on, and the second stop brings it to 0 and suspends tracking.
     */
    private int appStartStop = 0;
    /**
     * Wall-clock milliseconds when the last send finished; 0 means no send yet, so the first
     * processQueue sees a very large interval.
     */
    private long finishedQueueProcessTime = 0;

    private ANTracker() {
    }

    public static ANTracker getInstance() {
        if(instance == null) {
            instance = new ANTracker();
        }
        return instance;
    }


    /**
     * Reads the application meta-data, and the two tokens are read only when the flag is true. A
     * missing metaData bundle or a missing key leaves the flag false, and a NameNotFoundException
     * is only logged, which leaves useAdjust unchanged.
     */
    public static void setupAdjust(Context context){
        try {
            final String adjustAppToken,adjustTrackerToken;
            final String environment;

            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            useAdjust = ai.metaData != null && ai.metaData.getBoolean("com.lormeren.android.mobile_tracker.use_adjust");
            if (useAdjust) {
                adjustAppToken =ai.metaData.getString("com.lormeren.android.mobile_tracker.adjust_app_token");
                adjustTrackerToken =ai.metaData.getString("com.lormeren.android.mobile_tracker.adjust_tracker_token");

                Log.d("Adjust", "Using adjust_app_token: " + adjustAppToken);
                Log.d("Adjust", "Using adjust_tracker_token: " + adjustTrackerToken);
                // Debuggable builds report to the sandbox environment and all other builds to
                // production.
                boolean isDebugable = (0 != (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE));
                if (isDebugable){
                    environment = AdjustConfig.ENVIRONMENT_SANDBOX;
                }
                else{
                    environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
                }
                AdjustConfig config = new AdjustConfig(context, adjustAppToken, environment);

                config.setLogLevel(LogLevel.VERBOSE);
                config.setDefaultTracker(adjustTrackerToken);
                Adjust.onCreate(config);

            }else {
                Log.d("Adjust","com.lormeren.android.mobile_tracker.use_adjust=false not using adjust...");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("Adjust","You need to specify com.lormeren.android.mobile_tracker.use_adjust boolean value and com.lormeren.android.mobile_tracker.adjust_app_token string value to setup adjust.");
        }

    }
    public static void pauseAdjust(){
        if (useAdjust)Adjust.onPause();
    }

    public static void resumeAdjust(){

        if (useAdjust)Adjust.onResume();
    }


    /**
     * Only the call that finds the counter at zero initializes and may start tracking; later
     * nested calls just increment it. initializeApp does its work once per instance, so a later
     * start cycle reuses the first context and does not request the config again.
     */
    public void start(Context context) {
        if (appStartStop == 0) {
            appStarted = true;
            initializeApp(context);

            // The mode checked here already reflects the stored configuration, because the
            // RemoteConfigurationRequest constructor applies it synchronously inside
            // initializeApp.
            if (RemoteConfigurationUtil.getInstance().getOperationMode() != RemoteConfigurationUtil.TrackerOpMode.DONT_TRACK) {
                trackingStarted = true;
                startTracking();
            }

        }

        appStartStop++;
    }
    public void stop() {

        // Ignores stop calls before any start, so the counter cannot go below zero.
        if (!appStarted)
            return;

        appStartStop--;

        if (appStartStop == 0) {

            // If the fetched config switched to DONT_TRACK, remoteConfigLoaded has already stopped
            // tracking, and trackingStarted stops it from happening twice.
            if (RemoteConfigurationUtil.getInstance().getOperationMode() != RemoteConfigurationUtil.TrackerOpMode.DONT_TRACK && trackingStarted) {
                trackingStarted = false;
                stopTracking();
            }
            appStarted = false;
        }
    }

    public void logEvent(TrackerEvents event) {
        // Events are dropped without notice unless the app is started, tracking is running and the
        // mode allows tracking.
        if (!appStarted || RemoteConfigurationUtil.getInstance().getOperationMode() == RemoteConfigurationUtil.TrackerOpMode.DONT_TRACK || !trackingStarted)
            return;

        TrackerLogs.logMessage(TrackerLogs.ActionTag.EVENTS_TAG, event.toString());
        processLogEvent(event);
    }



    private void initializeApp(Context context) {
        if (currActivity == null) {
            currActivity = context;

            heartbeat = new HeartbeatUtil(this);
            SharedPreferencesUtil.getInstance().setApplicationContext(currActivity);
            setFirstAppOpenTime();
            // With no stored ID the lookup runs asynchronously and the mode is updated later by
            // the handler; with a stored ID the mode is updated at once as having an ID.
            if (PersistentConfigUtil.getAdvertisingID().equals("")) {
                TrackerLogs.logMessage(TrackerLogs.ActionTag.WORKFLOW_TAG, "Missing required info");
                getAdvertisingIdInfo(currActivity);
            } else {
                TrackerLogs.logMessage(TrackerLogs.ActionTag.WORKFLOW_TAG, "Loading Config");
                RemoteConfigurationUtil.getInstance().updateOpMode(true);
            }

              mbReceiver = new MarketingBroadcastReceiver(this);
            // MarketingEvents broadcast inside the app reach marketingBroadcastResult through this
            // receiver.
            LocalBroadcastManager.getInstance(currActivity).registerReceiver(mbReceiver, new IntentFilter(MarketingBroadcastReceiver.SMARTADS_BROADCAST_INTENT));

            loadRemoteConfiguration();
        }
    }

    private void getAdvertisingIdInfo(final Context context) {
        // The advertising ID client blocks and may not be called on the main thread, so the lookup
        // runs on its own thread. Any exception becomes an empty ID.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                } catch (Exception e) {
                    TrackerLogs.logMessage(TrackerLogs.ActionTag.ERROR_TAG, "AdvertisingId Exception: " + e);
                }

                Message msg = handler.obtainMessage();
                Bundle bundle = new Bundle();
                if (adInfo != null) {
                    bundle.putString("advertisingId", adInfo.getId());
                } else {
                    bundle.putString("advertisingId", "");
                }
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }).start();
    }


    private void startTracking() {
        TrackerLogs.logMessage(TrackerLogs.ActionTag.WORKFLOW_TAG, "app started");

        // The storage directory must be set before any other PackageStorage call. Packages left
        // over from earlier runs are queued and a send is tried before new events are collected.
        PackageStorage.setFilesDirectory(currActivity.getFilesDir());
        heartbeat.startHeartbeat();

        if (PackageStorage.hasSavedPackages()) {
            if (PackageStorage.hasPackagesToAdd())
                PackageStorage.addFileToQueue();

            processQueue();
        }

        // Builder and session are created only the first time and then reused. stopTracking always
        // leaves a new builder behind.
        if (packageUtil==null)
            packageUtil = new PackageBuilder();
        if (session == null) {
            session = new SessionTracker();
        }

        trackerSessionEvent("appResume");
        // appResume is logged on every resume, and sessionStart only when createSession reports
        // that a new session began.
        if (session.createSession()) {
            trackerSessionEvent("sessionStart");
        }

        updatePackageSessionAndContext();
    }

    private void stopTracking() {
        TrackerLogs.logMessage(TrackerLogs.ActionTag.WORKFLOW_TAG, "app stopped");


        heartbeat.stopHeartbeat();

        trackerSessionEvent("appSuspend");

        // Timestamps here are epoch seconds. The current package is closed with foreground time up
        // to now, queued, replaced by an empty builder, and then a send is tried.
        long currentTime = System.currentTimeMillis() / 1000;
        session.updateForegroundTime(currentTime);
        addPackageToQueue(currentTime);
        packageUtil = null;
        packageUtil  = new PackageBuilder();
        processQueue();
    }

    private void updatePackageSessionAndContext() {
        context = new PackageContext(currActivity);
        packageUtil.updateContext(context, session);
    }

    private void processLogEvent(TrackerEvents event) {
        long currentTime = System.currentTimeMillis() / 1000;
        session.updateForegroundTime(currentTime);

        // When the session context has changed, the open package is queued first and a new builder
        // with a new PackageContext is set up, so the incoming event lands in the new package.
        if (session.hasContextChanged()) {
            addPackageToQueue(currentTime);

            packageUtil = null;
            packageUtil = new PackageBuilder();
            updatePackageSessionAndContext();
        }

        packageUtil.addEvent(event, session);
    }

    private void loadRemoteConfiguration() {
        if (!configurationLoaded) {
            if (configurationRequest == null || configurationRequest.getStatus() == AsyncTask.Status.FINISHED)
            {
                configurationLoaded = true;
                configurationRequest = new RemoteConfigurationRequest(this);
                configurationRequest.execute();
            }
        }
    }

    private void setFirstAppOpenTime() {
        String firstOpenTime = PersistentConfigUtil.getFirstOpenTime();

        // Only the very first run stores both the formatted time and the epoch seconds; later runs
        // keep the stored values.
        if (firstOpenTime.equals("")) {
            firstOpenTime = DateUtil.getCurrentDateAndTime(DateUtil.getGalrelioTimezone());
            long now = System.currentTimeMillis()/1000;

            PersistentConfigUtil.setFirstOpenTime(firstOpenTime);
            PersistentConfigUtil.setFirstOpenTimestamp("" + now);
        }

        TrackerLogs.debugLog("first open time=" + firstOpenTime);
    }

    private void trackerSessionEvent(String event) {
        SessionEvent sessionEvent = new SessionEvent(event);
        TrackerLogs.logMessage(TrackerLogs.ActionTag.EVENTS_TAG, sessionEvent.toString());
        packageUtil.addEvent(sessionEvent, session);
    }

    private void addPackageToQueue(long timeOfEvent) {
        // Does nothing before the first startTracking, when session or builder is still null. The
        // sample duration is closed at the given time and written into the builder before queuing,
        // then cleared for the next package.
        if (session != null && packageUtil != null) {
            session.updateSampleDuration(timeOfEvent);
            packageUtil.updateSession(session);

            PackageStorage.addFileToQueue();
            session.clearSampleDuration();
        }
    }

    private void processQueue() {
        // Sends only in TRACK_AND_SEND or DEBUG mode. Sends are rate-limited in seconds since the
        // last finished send, for example finished at 1,000,000 ms and now 1,030,000 ms gives 30,
        // which is skipped when the minimum is 60.
        if(RemoteConfigurationUtil.getInstance().getOperationMode() == RemoteConfigurationUtil.TrackerOpMode.TRACK_AND_SEND || RemoteConfigurationUtil.getInstance().getOperationMode()  == RemoteConfigurationUtil.TrackerOpMode.DEBUG) {
            TrackerLogs.logMessage(TrackerLogs.ActionTag.WORKFLOW_TAG, "process Queue called");

            int timeTillLastProcess = (int)((System.currentTimeMillis() - finishedQueueProcessTime) / 1000);
            // A clock that moved backwards gives a negative interval. The interval is clamped to 0
            // for this call, and the stored time is reset so the next call sees a large interval.
            if (timeTillLastProcess < 0) {
                timeTillLastProcess = 0;
                finishedQueueProcessTime = 0;
            }

            if(timeTillLastProcess >= RemoteConfigurationUtil.getInstance().getMinIntervalToSend()) {
                // Only one PackageRequest runs at a time, and it gets a snapshot of the queued
                // files.
                if(sendRequest == null || sendRequest.getStatus() == AsyncTask.Status.FINISHED) {
                    File[] queue = PackageStorage.getFilesInQueue();
                    if (queue.length > 0) {
                        sendRequest = new PackageRequest(this);
                        sendRequest.execute(queue);
                    } else
                        TrackerLogs.logMessage(TrackerLogs.ActionTag.WARNING_TAG, "there are no files to send");
                }
                else if (sendRequest.getStatus() != AsyncTask.Status.FINISHED)
                    TrackerLogs.logMessage(TrackerLogs.ActionTag.WARNING_TAG, "the queue is already being processed");
            } else
                TrackerLogs.logMessage(TrackerLogs.ActionTag.WARNING_TAG, "interval between calls to processQueue is less than MIN_SEND_INTERVAL");
        } else
            TrackerLogs.logMessage(TrackerLogs.ActionTag.WARNING_TAG, "tracking is off or set not to send any messages");
    }


    @Override
    public void remoteConfigLoaded() {
        TrackerLogs.logMessage(TrackerLogs.ActionTag.WORKFLOW_TAG, "remote config loaded");
        // This callback only ever stops tracking, when the fetched mode is DONT_TRACK; it never
        // starts it.
        if(RemoteConfigurationUtil.getInstance().getOperationMode() == RemoteConfigurationUtil.TrackerOpMode.DONT_TRACK && trackingStarted) {
            trackingStarted = false;
            stopTracking();
        }
    }

    @Override
    public void processQueueResult(boolean result) {
        TrackerLogs.logMessage(TrackerLogs.ActionTag.WORKFLOW_TAG, "queue finished processing successfully: " + result);
        // Recorded whether the send succeeded or failed, so a failed send also waits the minimum
        // interval.
        finishedQueueProcessTime = System.currentTimeMillis();
    }

    @Override
    public void heartbeatCall() {
        TrackerLogs.logMessage(TrackerLogs.ActionTag.WORKFLOW_TAG, "heartbeat called");
        // Works like stopTracking but without a session event. The package is queued before
        // processQueue so the send includes it, and then the new builder gets the current context
        // again.
        long currentTime = System.currentTimeMillis() / 1000;
        session.updateForegroundTime(currentTime);
        addPackageToQueue(currentTime);

        packageUtil = null;
        packageUtil  = new PackageBuilder();
        processQueue();
        updatePackageSessionAndContext();
    }

    @Override
    public void marketingBroadcastResult(MarketingEvent event){
        // Non-null events go through logEvent and its gating.
        if (event != null) {
            this.logEvent(event);
        } else{
            TrackerLogs.logMessage(TrackerLogs.ActionTag.ERROR_TAG, "Invalid MarketingEvent type");
        }
    }
}
