/*
 * Runs the local notification flow under Robolectric. It covers three cases: the splash screen
 * starting a cycle from the fetched config, a scheduled job showing its notification and sending
 * an analytics broadcast, and test mode timing in minutes. Each test starts from an empty
 * JobManager and a cleared Service. Every cycle change goes through a GLNIntentService intent,
 * which handle runs on the test thread. scheduledJobs sorts the tagged jobs by absolute fire time,
 * so index i is the i-th notification of the cycle.
 */
package br.com.lormeren.ln.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import br.com.lormeren.ln.LormerenLocalNotifications;
import br.com.lormeren.ln.android.application.LormerenApplication;
import br.com.lormeren.ln.android.scheduler.LormerenJob;
import br.com.lormeren.ln.service.Service;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;
import com.galrelio.analytics.MyGLNAnalyticsReceiver;
import com.galrelio.menu.SplashActivity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationsTest {

    private Application app;

    @BeforeClass
    public static void startStandIns() {
        // Started once for the whole class, before the first setUp.
        StandIns.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Both the JobManager's requests and the Service's stored cycle are wiped, so job counts
        // never include jobs that another test left behind.
        JobManager.instance().cancelAll();
        new Service().clearAllCurrentScheduledJobs(app);
    }

    @Test
    public void theSplashScreenStartsACycleFromTheBetaConfigAndTheClearCancelsIt() throws Exception {
        ShadowChoreographer.setPaused(true);
        Robolectric.buildActivity(SplashActivity.class).create();

        // the beta config (percent 100) arrives on the fetcher's thread and starts the cycle
        Intent newCycle = null;
        // The config arrives on another thread, so this loop polls. Each of up to 100 rounds idles
        // the main looper, drains every started service and sleeps 50 ms, about 5 s in all. Only a
        // GLNIntentService intent is kept; any other started service is taken off the queue and
        // ignored.
        for (int i = 0; i < 100 && newCycle == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                if (GLNIntentService.class.getName().equals(started.getComponent().getClassName())) {
                    newCycle = started;
                }
            }
            Thread.sleep(50);
        }
        assertNotNull("no new cycle was started", newCycle);
        handle(newCycle);
        // Running the intent schedules the cycle: four job requests under LormerenJob.JOB_TAG.
        assertEquals(4, JobManager.instance().getAllJobRequestsForTag(LormerenJob.JOB_TAG).size());

        LormerenLocalNotifications.clearCurrentCycle(app);
        // The clear also goes through a service intent, taken as the next one started.
        handle(shadowOf(app).getNextStartedService());
        assertTrue(JobManager.instance().getAllJobRequestsForTag(LormerenJob.JOB_TAG).isEmpty());
    }

    @Test
    public void aJobRunShowsItsMessageAndTellsTheAnalyticsReceiver() {
        // set by the application itself, not by this test
        assertSame(app, LormerenApplication.getInstance());
        LormerenLocalNotifications.startNewCycle(app);
        handle(shadowOf(app).getNextStartedService());
        // Index 0 is the earliest job, the cycle's first message, whose index the analytics extra
        // reports below.
        JobRequest first = scheduledJobs().get(0);

        // The job runs the way the platform would run it. A PlatformJobService and a
        // JobProxy.Common for the job id are set up, then the pending request is fetched, marked
        // starting and executed. Idling the main looper afterwards lets the work it posted finish.
        PlatformJobService service = Robolectric.setupService(PlatformJobService.class);
        JobProxy.Common common = new JobProxy.Common(service, new JobCat("LocalNotificationsTest"), first.getJobId());
        JobRequest pending = common.getPendingRequest(true, true);
        common.markStarting(pending);
        common.executeJobRequest(pending, null);
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notificationManager).getNotification(1);
        assertNotNull(shown);
        assertEquals("Your table is ready. Come back and play a match!", shadowOf(shown).getContentText().toString());

        Intent analytics = null;
        // Every broadcast sent so far is scanned, and the last one with the analytics action is
        // kept.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (GLNAnalyticsReceiver.ACTION_ANALYTICS_EVENT.equals(sent.getAction())) {
                analytics = sent;
            }
        }
        assertNotNull(analytics);
        assertEquals("EVENT_NOTIFICATION_SHOW", analytics.getStringExtra(GLNAnalyticsReceiver.EXTRA_EVENT));
        // The default of -1 makes a missing extra fail the check instead of passing as 0.
        assertEquals(0, analytics.getIntExtra(GLNAnalyticsReceiver.EXTRA_MESSAGE_INDEX, -1));
        // receivers asks the package manager which receivers match the intent, so this checks that
        // MyGLNAnalyticsReceiver is declared to receive it.
        assertTrue(receivers(analytics).contains(MyGLNAnalyticsReceiver.class.getName()));
    }

    @Test
    public void inTestModeTheCycleCountsMinutesFromNow() {
        // now is read before the cycle starts; the 2000 ms delta below absorbs the time that
        // startNewCycle and handle take.
        long now = System.currentTimeMillis();
        LormerenLocalNotifications.startNewCycle(app, true);
        handle(shadowOf(app).getNextStartedService());

        // Test mode counts minutes from now. For example, the third job is expected at now + 7 *
        // 60_000, that is now + 420000 ms.
        int[] minutes = {1, 3, 7, 14};
        List<JobRequest> jobs = scheduledJobs();
        assertEquals(minutes.length, jobs.size());
        for (int i = 0; i < minutes.length; i++) {
            // A job's fire time is scheduledAt plus startMs, the same sum that scheduledJobs sorts
            // by.
            assertEquals(now + minutes[i] * 60_000L, jobs.get(i).getScheduledAt() + jobs.get(i).getStartMs(), 2000);
        }
    }

    private void handle(Intent intent) {
        GLNIntentService service = Robolectric.buildService(GLNIntentService.class, intent).create().get();
        service.onHandleIntent(intent);
    }

    private List<String> receivers(Intent intent) {
        List<String> names = new ArrayList<>();
        // The query runs on a copy limited to the app's own package, so only this app's manifest
        // receivers are listed and the analytics intent itself is left unchanged.
        for (android.content.pm.ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(
                new Intent(intent).setPackage(app.getPackageName()), 0)) {
            names.add(info.activityInfo.name);
        }
        return names;
    }

    private static List<JobRequest> scheduledJobs() {
        List<JobRequest> jobs = new ArrayList<>(JobManager.instance().getAllJobRequestsForTag(LormerenJob.JOB_TAG));
        jobs.sort(Comparator.comparingLong(job -> job.getScheduledAt() + job.getStartMs()));
        return jobs;
    }
}
