/*
 * Tests that a notification cycle survives a reboot. It starts a cycle, records the four alarm
 * trigger times, then wipes the alarms and pending intents as a reboot would. It then delivers
 * BOOT_COMPLETED and runs the JobRescheduleService work by hand. The rearmed alarms must match the
 * originals within a minute each, and clearing the stored cycle must still remove them.
 * triggerTimes reads the shadow AlarmManager in sorted order, and handle runs GLNIntentService
 * work on the test thread.
 */
package br.com.lormeren.ln.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import br.com.lormeren.ln.LormerenLocalNotifications;

import com.evernote.android.job.JobRescheduleService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPendingIntent;

@RunWith(RobolectricTestRunner.class)
public class BootRescheduleTest {

    @Test
    public void afterARebootTheCycleIsArmedAgainAndCanStillBeCleared() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // startNewCycle only starts GLNIntentService; the alarms exist only after handle has run
        // that intent, so the count is read afterwards.
        LormerenLocalNotifications.startNewCycle(app);
        handle(shadowOf(app).getNextStartedService());
        List<Long> armed = triggerTimes(alarmManager);
        assertEquals(4, armed.size());

        // the reboot: the system forgets the app's alarms and pending intents
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            // Each alarm is cancelled through its own PendingIntent, which empties the shadow's
            // list; the reset then drops the pending intents as well.
            alarmManager.cancel(alarm.operation);
        }
        ShadowPendingIntent.reset();
        assertTrue(triggerTimes(alarmManager).isEmpty());

        // BOOT_COMPLETED to the manifest's receivers; the process start created the job manager
        // (BuracoApplication -> LormerenApplication.init), whose reschedule work the JobScheduler
        // holds and runs, here in the platform's place
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // Of all pending platform jobs, the one whose service is JobRescheduleService is kept; if
        // none matches, the assert below fails.
        JobInfo rescheduleWork = null;
        for (JobInfo job : ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
            if (JobRescheduleService.class.getName().equals(job.getService().getClassName())) {
                rescheduleWork = job;
            }
        }
        assertNotNull(rescheduleWork);
        // onHandleWork is reached through reflection with setAccessible, on a service that
        // Robolectric sets up, and is given an empty Intent.
        Method onHandleWork = JobRescheduleService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        onHandleWork.invoke(Robolectric.setupService(JobRescheduleService.class), new Intent());

        // the same fire times (the reschedule's pause aside) under the same job ids: the stored
        // cycle still clears them
        List<Long> rearmed = triggerTimes(alarmManager);
        // Both lists are sorted, so index i pairs the same alarm before and after; each time may
        // differ by up to 60_000 ms either way.
        assertEquals(armed.size(), rearmed.size());
        for (int i = 0; i < armed.size(); i++) {
            assertEquals(armed.get(i), rearmed.get(i), 60_000);
        }
        // The clear works from the cycle's stored job ids, so the alarms can only all disappear if
        // the rearmed ones carry those same ids.
        LormerenLocalNotifications.clearCurrentCycle(app);
        handle(shadowOf(app).getNextStartedService());
        assertTrue(triggerTimes(alarmManager).isEmpty());
    }

    private static List<Long> triggerTimes(AlarmManager alarmManager) {
        List<Long> times = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            times.add(alarm.getTriggerAtMs());
        }
        // sort(null) uses the natural Long order, so two reads compare index by index whatever
        // order the shadow lists them in.
        times.sort(null);
        return times;
    }

    private static void handle(Intent intent) {
        Robolectric.buildService(GLNIntentService.class, intent).create().get().onHandleIntent(intent);
    }
}
