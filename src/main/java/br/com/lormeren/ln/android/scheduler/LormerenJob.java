/*
 * Runs when a scheduled job fires and forwards the JobIdentifier stored with it as an ACTION_JOB
 * broadcast. JobBroadcastReceiver turns that broadcast into a notification. The job needs
 * LormerenApplication.getInstance to be set already. It always returns SUCCESS, so it never asks
 * the job manager to reschedule it.
 */
package br.com.lormeren.ln.android.scheduler;

import android.support.annotation.NonNull;

import br.com.lormeren.ln.android.JobBroadcastReceiver;
import br.com.lormeren.ln.android.application.LormerenApplication;
import br.com.lormeren.ln.model.pojo.JobIdentifier;

import com.evernote.android.job.Job;
import com.lormeren.smartconsole.SCLogger;

public class LormerenJob extends Job {

    private static final String TAG = "LormerenJob";

    public static final String JOB_TAG = "br.com.lormeren.ln.client.jobs.LormerenJob";

    @Override
    @NonNull
    protected Job.Result onRunJob(Job.Params params) {
        SCLogger.instance().log(TAG, "LormerenLN - LormerenJob.onRunJob() called!");

        // The job extras hold the identifier fields written when the job was scheduled.
        JobIdentifier jobIdentifier = JobIdentifier.fromPersistableBundleCompat(params.getExtras());
        JobBroadcastReceiver.sendBroadcast(LormerenApplication.getInstance().getApplicationContext(), jobIdentifier.toExtras());

        return Job.Result.SUCCESS;
    }
}
