/*
 * Maps job tags to jobs for the job manager. Only LormerenJob.JOB_TAG yields a job. Any other tag
 * returns null, which tells JobManager this creator does not handle it.
 */
package br.com.lormeren.ln.android.scheduler;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class LormerenJobCreator implements JobCreator {
    @Override
    public Job create(String tag) {
        Job job;

        switch (tag) {
            case LormerenJob.JOB_TAG:
                job = new LormerenJob();
                break;
            default:
                job = null;
        }
        return job;
    }
}
