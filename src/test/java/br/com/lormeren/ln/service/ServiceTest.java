/*
 * Tests Service's cycle scheduling directly, without the intent service. A cycle gives four jobs
 * at 20:00 on days 1, 3, 7 and 14, carrying message positions 0 to 3. A new cycle replaces the old
 * one and resumes after the last message shown. setUp initialises LormerenApplication and clears
 * every JobManager request, so each test sees only its own jobs. messagePosition reads the
 * JobIdentifier stored in each job's extras.
 */
package br.com.lormeren.ln.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import br.com.lormeren.ln.android.JobBroadcastReceiver;
import br.com.lormeren.ln.android.application.LormerenApplication;
import br.com.lormeren.ln.android.scheduler.LormerenJob;
import br.com.lormeren.ln.model.pojo.JobIdentifier;
import br.com.lormeren.ln.model.pojo.NotificationMessage;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        LormerenApplication.init(context);
        JobManager.instance().cancelAll();
    }

    @Test
    public void aCycleFiresAtTheConfiguredHourAfterEachIntervalAddedUp() {
        new Service().startNewCycle(context, false);

        // res/values/infra.xml: hour 20, intervals 1, 2, 4, 7 days -> days 1, 3, 7 and 14
        int[] days = {1, 3, 7, 14};
        List<JobRequest> jobs = scheduledJobs();
        assertEquals(days.length, jobs.size());
        for (int i = 0; i < days.length; i++) {
            // Each expected time is today at 20:00:00 plus days[i] days; for example, i = 2 means
            // seven days ahead. Milliseconds are left as they were read, which the 1000 ms delta
            // allows for.
            Calendar expected = Calendar.getInstance();
            expected.set(Calendar.HOUR_OF_DAY, 20);
            expected.set(Calendar.MINUTE, 0);
            expected.set(Calendar.SECOND, 0);
            expected.add(Calendar.DATE, days[i]);
            assertEquals(expected.getTimeInMillis(), fireTime(jobs.get(i)), 1000);
            assertEquals(i, messagePosition(jobs.get(i)));
        }
    }

    @Test
    public void aNewCycleReplacesTheOldOneAndStartsAfterTheLastMessageShown() {
        Service service = new Service();
        service.startNewCycle(context, false);

        JobIdentifier fired = new JobIdentifier(1, 1, new NotificationMessage(1, "Buraco", "second message"));
        // The receiver gets a fired job for position 1 as if its alarm had gone off, which shows
        // one notification and makes position 1 the last one shown.
        new JobBroadcastReceiver().onReceive(context, new Intent(JobBroadcastReceiver.ACTION_JOB).putExtras(fired.toExtras()));
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notificationManager).getAllNotifications().size());

        service.startNewCycle(context, false);
        List<JobRequest> jobs = scheduledJobs();
        // Still four jobs, not eight, so the second cycle replaced the first instead of adding to
        // it.
        assertEquals(4, jobs.size());
        // After position 1, the new cycle wraps around the four messages starting from position 2:
        // 2, 3, 0, then 1.
        int[] expectedMessages = {2, 3, 0, 1};
        for (int i = 0; i < expectedMessages.length; i++) {
            assertEquals(expectedMessages[i], messagePosition(jobs.get(i)));
        }
    }

    private static List<JobRequest> scheduledJobs() {
        List<JobRequest> jobs = new ArrayList<>(JobManager.instance().getAllJobRequestsForTag(LormerenJob.JOB_TAG));
        jobs.sort(Comparator.comparingLong(ServiceTest::fireTime));
        return jobs;
    }

    private static long fireTime(JobRequest job) {
        return job.getScheduledAt() + job.getStartMs();
    }

    private static int messagePosition(JobRequest job) {
        return JobIdentifier.fromPersistableBundleCompat(job.getExtras()).getMessageArrayPosition();
    }
}
