package br.com.lormeren.ln.service;

import android.content.Context;
import android.support.annotation.NonNull;

import br.com.lormeren.ln.model.pojo.JobIdentifier;
import br.com.lormeren.ln.model.pojo.NotificationMessage;
import br.com.lormeren.ln.model.service.JobService;
import br.com.lormeren.ln.repo.Repo;

import com.lormeren.smartconsole.SCLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Service layer implementation.
 */
public class Service {

    private static final String TAG = "Service";

    private static final int ONE_MINUTE = 60000;
    private static final int FIFTEEN_MINUTES = ONE_MINUTE * 15;

    private Repo repo;
    /*
     * Be careful, this property should be used only for test purpose!
     */
    private boolean isInTestMode;

    /**
     * Creates the service with a new Repo.
     */
    public Service() {
        repo = new Repo();
    }

    /**
     * Start a new scheduled period.
     *
     * @param context Context
     * @param isInTestMode Only true in test mode enabled.
     */
    public void startNewCycle(Context context, boolean isInTestMode) {
        SCLogger.instance().log(TAG, "LormerenLN - Test mode enabled: " + isInTestMode);
        // This must be set before scheduling, because fire times and window lengths read the
        // field.
        this.isInTestMode = isInTestMode;
        // Old jobs are cancelled and their ids cleared before new ones are saved, so saved ids
        // only cover the current cycle.
        clearAllCurrentScheduledJobs(context);
        scheduleNewJobs(context);
    }

    public void startNewCycle(Context context) {
        startNewCycle(context, false);
    }

    /** Clear all LormerenLN scheduled jobs. */
    public void clearAllCurrentScheduledJobs(Context context) {
        List<Integer> scheduledJobsIds = repo.getScheduledJobsIds(context);

        if(scheduledJobsIds != null && scheduledJobsIds.size() > 0) {
            SCLogger.instance().log(TAG, "LormerenLN - Start to clearing all current scheduled " +
                    "jobs. Job quantity: " + scheduledJobsIds.size());
            JobService jobService = new JobService();
            Integer scheduledJobId;

            for(int i=0; i<scheduledJobsIds.size(); i++) {
                scheduledJobId = scheduledJobsIds.get(i);
                jobService.cancelJob(scheduledJobId);
            }

            // The stored ids are cleared only after every cancel call has returned; an exception
            // from cancelJob leaves them stored.
            repo.clearScheduledJobsIds(context);
        } else {
            SCLogger.instance().log(TAG, "LormerenLN - Start to clearing all current scheduled " +
                    "jobs. Without scheduled jobs!");
        }
    }

    /** Start new Service cycle, scheduling new jobs with the properties read from the repo. */
    private void scheduleNewJobs(Context context) {
        JobIdentifier lastUsedJobIdentifier = repo.getLastUsedJobIdentifier(context);
        List<NotificationMessage> notificationMessageList = getNotificationMessageList(
                context, lastUsedJobIdentifier);
        long[] jobFireTimes = getJobFireTimes(repo.getDayIntervalsArray(context),
                repo.getHourOfDayFireTime(context));
        List<Integer> jobsIds = scheduleJobs(context, notificationMessageList, jobFireTimes);
        // The saved ids replace the set read back by the next clearAllCurrentScheduledJobs.
        repo.saveScheduledJobs(context, jobsIds);
    }

    /**
     * Get notification list already re-indexed, to be used for new ScheduledJobs.
     *
     * @param lastUsedJobIdentifier Last job identifier used. This will control how the new list
     *     will start to be schedulled
     * @return a List of NotificationMessage already re-indexed starting by next item after
     *     lastUsedJobIdentifier message.
     */
    private List<NotificationMessage> getNotificationMessageList(Context context,
                                                         JobIdentifier lastUsedJobIdentifier) {
        List<NotificationMessage> messagesList;
        /*
         * On first run, lastUsedJobIdentifier is null
         */
        if(lastUsedJobIdentifier != null) {
            // The next cycle starts at the message after this stored array position.
            int lastMessageArrayPosition = lastUsedJobIdentifier.getMessageArrayPosition();
            messagesList = getReindexedMessageList(lastMessageArrayPosition,
                    repo.getDefaultMessagesList(context));
        } else {
            messagesList = repo.getDefaultMessagesList(context);
        }
        return messagesList;
    }

    /**
     * Schedule one job per fire time, each with the message at the same position.
     *
     * @param notificationMessageList messages to attach to the jobs
     * @param jobFireTimes fire times of the jobs
     * @return the ids of the scheduled jobs
     */
    @NonNull
    private List<Integer> scheduleJobs(Context context, List<NotificationMessage> notificationMessageList, long[] jobFireTimes) {
        List<Integer> jobsId = new ArrayList<>(jobFireTimes.length);
        NotificationMessage notificationMessage;
        JobIdentifier jobIdentifier;
        JobService jobService = new JobService();
        int jobId;
        for(int i=0; i < jobFireTimes.length; i++) {
            // There must be at least as many messages as fire times, or get throws
            // IndexOutOfBoundsException.
            notificationMessage = notificationMessageList.get(i);
             /*
              * JobId is just the incremental array position from array built.
              * The messageList and fireTimerList already starts from the message to be schedulled.
              */
            jobIdentifier = new JobIdentifier(i, notificationMessage.getIndex(),
                    notificationMessage);
            // The window setting is read from the repo on every iteration, not once per cycle.
            if(repo.hasUseWindowPeriodEnabled(context)) {
                jobId = jobService
                        .scheduleToWindow(jobIdentifier, jobFireTimes[i],
                                getTimeToFireWindowEndHandlingTestMode(jobFireTimes[i]));
            } else {
                jobId = jobService.scheduleTo(jobIdentifier, jobFireTimes[i]);
            }
            jobsId.add(jobId);

        }
        return jobsId;
    }

    private long getTimeToFireWindowEndHandlingTestMode(long timeStart) {
        // The window spans one minute in test mode and fifteen minutes otherwise. A start of
        // 1,000,000 ms ends at 1,060,000 or 1,900,000.
        long timeOffset = isInTestMode ? ONE_MINUTE : FIFTEEN_MINUTES;
        return (timeStart + timeOffset);
    }

    /**
     * Re-index a list of Message to one starting by the next Message after firstElementPosition
     * received.
     */
    private List<NotificationMessage> getReindexedMessageList(int firstElementPosition,
                                                       List<NotificationMessage> notificationMessageList) {
        // Position must be between -1 and size - 1, or subList throws IndexOutOfBoundsException.
        List<NotificationMessage> newNotificationMessageList = new ArrayList<>();
        /*
         * firstElementPosition is the position on the
         * oldMessageList of the latest sent message for job
         */
        newNotificationMessageList
                .addAll(notificationMessageList.subList(firstElementPosition + 1,
                        notificationMessageList.size()));
        // The list is rotated, not trimmed, so it keeps its length. With five messages and
        // position 2, the order becomes 3, 4, 0, 1, 2.
        newNotificationMessageList.addAll(notificationMessageList
                .subList(0, firstElementPosition + 1));
        return newNotificationMessageList;
    }

    /**
     * Get a List of wanted Fire Dates to be schedulled for each message on JobService.
     *
     * @param dayIntervals List of day intervals.
     * @param hourOfDayFireTime The fire hour of current day.
     * @return A list of long representing equivalent epoch times of current day
     *     at the determined fire time.
     */
    private long[] getJobFireTimes(int[] dayIntervals,  int hourOfDayFireTime) {
        int dayTimeInterval;
        long[] jobFireTimes = new long[dayIntervals.length];
        SCLogger.instance().log(TAG, "LormerenLN - Listing Job Fire Times");
        // Only production mode snaps to the given hour with minute and second zeroed; test mode
        // starts from the current time.
        Calendar fireTime = getCalendarHandlingTestMode(hourOfDayFireTime, isInTestMode);

        for(int i=0; i < dayIntervals.length; i++) {
            dayTimeInterval = dayIntervals[i];
            // The calendar is advanced cumulatively, so each interval counts from the previous
            // fire time. For example, intervals {1, 2} at hour 10 give tomorrow at 10:00 and then
            // three days ahead at 10:00.
            increaseCalendarHandlingTestMode(fireTime, dayTimeInterval);
            jobFireTimes[i] = fireTime.getTimeInMillis();
        }

        return jobFireTimes;
    }

    private void increaseCalendarHandlingTestMode(Calendar fireTime, int dayTimeInterval) {
        if(!isInTestMode) {
            fireTime.add(Calendar.DATE, dayTimeInterval);
        } else {
            fireTime.add(Calendar.MINUTE, dayTimeInterval);
        }
    }

    /*
     * Test Mode will be used with minutes intervals instead of going through the whole day.
     */
    private Calendar getCalendarHandlingTestMode(int hourOfDay, boolean isTestModeEnabled) {
        Calendar fireTime = Calendar.getInstance();

        if(!isTestModeEnabled) {
            fireTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
            fireTime.set(Calendar.MINUTE, 0);
            fireTime.set(Calendar.SECOND, 0);
        }

        return fireTime;
    }
}
