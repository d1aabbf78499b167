package br.com.lormeren.ln.model.service;

import br.com.lormeren.ln.model.pojo.JobIdentifier;
import br.com.lormeren.ln.util.DateUtil;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.lormeren.smartconsole.SCLogger;

/**
 * Provides methods to schedule and cancel background Jobs
 */
public class JobService {

    private static final String TAG = "JobService";

    /**
     * Schedules a job to be executed one time only at the given exact time
     * @param jobIdentifier Object to be stored on the job extras
     * @param timeToFire The exact time that the notification should be sent, in milliseconds
     * @return The jobId managed by the scheduler
     */
    public int scheduleTo(JobIdentifier jobIdentifier, long timeToFire) {
        // Only the extras travel with the job; fields of JobIdentifier not written by
        // toPersistableBundleCompat are lost.
        PersistableBundleCompat extras = jobIdentifier.toPersistableBundleCompat();
        String formattedDate = DateUtil.getFormattedDate(timeToFire);
        SCLogger.instance().log(TAG, "LormerenLN - MOCK - Scheduling job to: " + formattedDate);
        // The job tag must match the name the job creator registers, otherwise the scheduled
        // request cannot be turned into a job.
        return new JobRequest.Builder("br.com.lormeren.ln.client.jobs.LormerenJob")
                .setExact(timeToFire - System.currentTimeMillis())
                .setExtras(extras)
                .build()
                .schedule();
    }

    /**
     * Schedules a job to be executed one time only at the given window range
     * @param jobIdentifier Object to be stored on the job extras
     * @param timeToFireWindowStart Minimum time that the job will be executed, in milliseconds
     * @param timeToFireWindowEnd Maximum time that the job will be executed, in milliseconds
     * @return The jobId managed by the scheduler
     */
    public int scheduleToWindow(JobIdentifier jobIdentifier, long timeToFireWindowStart, long timeToFireWindowEnd) {
        SCLogger.instance().log(TAG, String.format("LormerenLN - Scheduling Job..."));
        PersistableBundleCompat extras = jobIdentifier.toPersistableBundleCompat();
        String windowStart = DateUtil.getFormattedDate(timeToFireWindowStart);
        String windowEnd = DateUtil.getFormattedDate(timeToFireWindowEnd);
        SCLogger.instance().log(TAG, "LormerenLN - MOCK - Scheduling job to window: " + windowStart + " > " + windowEnd);
        // Time is read once so both window bounds are measured from the same instant; for start
        // now+1000 and end now+4000 the window is 1000 to 4000 ms.
        long currentTimeMillis = System.currentTimeMillis();
        return new JobRequest.Builder("br.com.lormeren.ln.client.jobs.LormerenJob")
                .setExecutionWindow(timeToFireWindowStart - currentTimeMillis, timeToFireWindowEnd - currentTimeMillis)
                .setExtras(extras)
                .build()
                .schedule();
    }

    /**
     * Tries to cancel a scheduled job through the {@link com.evernote.android.job.JobManager}
     * @param jobId Job id retrieved from the {@code schedule} method when scheduling a Job
     * @return {@code true} iff the job was cancelled.
     */
    public boolean cancelJob(int jobId) {
        boolean result = JobManager.instance().cancel(jobId);
        SCLogger.instance().log(TAG, String.format("LormerenLN - Trying to cancel job with id: %d. [result=%s]", jobId, result));
        return result;
    }

}
