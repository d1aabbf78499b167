/*
 * Tests the mobile tracker's session path and its remote configuration handling. AsyncTask work
 * goes into the background deque, and runBackground runs it one task at a time, idling the main
 * looper after each, so background and main-thread steps interleave in a fixed order. The first
 * test starts the tracker, waits for TRACK_AND_SEND, and logs a custom event and an ad click. It
 * then stops, reads the queued protobuf packages, and finally lets the send empty the queue. The
 * second checks that a failed fetch keeps the saved configuration and that an unreadable one is
 * cleared.
 */
package com.galrelio.bi.mobile_tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.galrelio.bi.mobile_tracker.events.CustomEvent;
import com.galrelio.bi.mobile_tracker.packageInfo.PackageStorage;
import com.galrelio.bi.mobile_tracker.proto.PackageProto;
import com.galrelio.bi.mobile_tracker.utils.ApplicationInfo;
import com.galrelio.bi.mobile_tracker.utils.PersistentConfigUtil;
import com.galrelio.bi.mobile_tracker.utils.RemoteConfigurationUtil;
import com.galrelio.bi.mobile_tracker.utils.SharedPreferencesUtil;
import com.lormeren.logger.Logger;
import com.lormeren.smartads.adremote.data.TagValueData;
import com.lormeren.smartads.adremote.data.Types;
import com.lormeren.smartads.helper.SmartAdsInformationHelper;
import com.lormeren.smartads.mobiletracker.BroadcastManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.StandIns;
import standin.rest.RestStandIn;

@RunWith(RobolectricTestRunner.class)
public class ANTrackerTest {

    /**
     * Tasks handed to the overridden AsyncTask executor, held in arrival order until runBackground
     * polls them from the head.
     */
    private final Deque<Runnable> background = new ArrayDeque<>();

    @BeforeClass
    public static void startStandIns() {
        StandIns.start();
    }

    @After
    public void tearDown() {
        // Resets the AsyncTask shadow so the executor override set by a test does not carry into
        // later tests.
        ShadowPausedAsyncTask.reset();
    }

    @Test
    public void aSessionIsKeptAsAProtobufPackageAndPostedToTheTrackerAtStop() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        PackageStorage.filesDir = null;
        ApplicationInfo.setName(RestStandIn.APP_ID);
        ApplicationInfo.setVersion("2.5.8");

        ANTracker tracker = ANTracker.getInstance();
        tracker.start(RuntimeEnvironment.getApplication());
        // Runs the background work of start. The loop then sleeps 20 ms and idles the main looper
        // up to 100 times, about 2 s, until the mode turns to TRACK_AND_SEND.
        runBackground();
        // the advertising id arrives on the main looper; the remote configuration says TRACK_AND_SEND
        for (int i = 0; i < 100 && RemoteConfigurationUtil.getInstance().getOperationMode() != RemoteConfigurationUtil.TrackerOpMode.TRACK_AND_SEND; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(RemoteConfigurationUtil.TrackerOpMode.TRACK_AND_SEND, RemoteConfigurationUtil.getInstance().getOperationMode());

        tracker.logEvent(new CustomEvent("matchStarted"));
        // an ad click of the ad library (which creates its logger) reaches the tracker as a marketing event
        Logger.create(RuntimeEnvironment.getApplication(), SmartAdsInformationHelper.getLibName());
        BroadcastManager.sendEvent(RuntimeEnvironment.getApplication(), BroadcastManager.BannerEventType.CLICK, null,
                Types.BannerType.BANNER_TYPE_STANDARD, new TagValueData(new JSONObject("{\"value\":\"tag-1\",\"network\":\"ADMOB\"}")),
                "320x50", Robolectric.buildActivity(Activity.class).get());
        // Idling delivers the ad click before stop, so its event lands in this session's package.
        shadowOf(Looper.getMainLooper()).idle();
        tracker.stop();

        List<String> events = new ArrayList<>();
        // Each queued file is one serialized PackageProto.Package; the event names of all of them
        // are gathered in queue order.
        File[] queue = PackageStorage.getFilesInQueue();
        for (File kept : queue) {
            try (FileInputStream in = new FileInputStream(kept)) {
                for (PackageProto.Event event : PackageProto.Package.parseFrom(in).getPayload().getEventList()) {
                    events.add(event.getName());
                }
            }
        }
        assertTrue(events.toString(), events.containsAll(Arrays.asList("appResume", "sessionStart", "matchStarted", "adClick", "appSuspend")));
        // indexOf compares first occurrences: the custom event must come before the suspend in the
        // gathered order.
        assertTrue(events.indexOf("matchStarted") < events.indexOf("appSuspend"));

        // the stand-in accepts each framed package ("true"), so the queue empties
        runBackground();
        // The background work that stop queued runs above; an empty queue means every package was
        // accepted and its file removed.
        assertEquals(0, PackageStorage.getFilesInQueue().length);
    }

    @Test
    public void anUnknownApplicationKeepsTheSavedConfigurationAndAnUnreadableOneIsDropped() {
        // Given the application context first, since this test never starts the tracker.
        SharedPreferencesUtil.getInstance().setApplicationContext(RuntimeEnvironment.getApplication());
        String saved = "{\"heartbeat\":300,\"operationMode\":\"TRACK_DONT_SEND\"}";
        PersistentConfigUtil.saveRemoteConfiguration(saved);
        ApplicationInfo.setName("UNKNOWN_APP");
        ApplicationInfo.setVersion("2.5.8");

        // the stand-in has no configuration for this name (404)
        new RemoteConfigurationRequest(null).getInputStreamFromUrl();
        assertEquals(saved, PersistentConfigUtil.getRemoteConfiguration());
        assertEquals(300, RemoteConfigurationUtil.getInstance().getHeartbeat());

        PersistentConfigUtil.saveRemoteConfiguration("not a configuration");
        // The saved text cannot be parsed as a configuration, so loading replaces it with an empty
        // string.
        RemoteConfigurationRequest.loadSavedConfiguration();
        assertEquals("", PersistentConfigUtil.getRemoteConfiguration());
    }

    private void runBackground() {
        while (!background.isEmpty()) {
            background.poll().run();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
