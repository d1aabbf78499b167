/*
 * Turns a fired scheduled job into a notification the user can see. sendBroadcast wraps the job
 * extras in an ACTION_JOB intent that only this app receives. onReceive rebuilds a JobIdentifier
 * from those extras, sends an EVENT_NOTIFICATION_SHOW analytics broadcast, and shows the
 * notification. It then stores the identifier through Repo as the last one used. A boot-completed
 * broadcast is only logged.
 */
package br.com.lormeren.ln.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import br.com.lormeren.ln.model.pojo.JobIdentifier;
import br.com.lormeren.ln.repo.Repo;

import com.lormeren.smartconsole.SCLogger;

public class JobBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "JobBroadcastReceiver";

    public static final String ACTION_JOB = "br.com.lormeren.ln.android.ACTION_JOB";

    public static void sendBroadcast(Context context, Bundle extras) {
        Intent intent = new Intent(ACTION_JOB);
        intent.setPackage(context.getPackageName());
        intent.putExtras(extras);

        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every action that arrives is logged before dispatch, including actions that match
        // neither branch.
        SCLogger.instance().log(TAG, String.format("LormerenLN - Broadcast Received - Action: %s", intent.getAction()));

        if (ACTION_JOB.equals(intent.getAction())) {
            handleActionJob(context, intent);
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            SCLogger.instance().log(TAG, "LormerenLN - Broadcast Received - Here i need to reschedule all alarms!!!");
        }
    }

    private void handleActionJob(Context context, Intent intent) {
        // Expects the bundle written by JobIdentifier.toExtras, which is the one LormerenJob
        // broadcasts.
        JobIdentifier jobIdentifier = JobIdentifier.fromExtras(intent.getExtras());

        // Send analytics
        GLNAnalyticsReceiver.sendBroadcast(context, "EVENT_NOTIFICATION_SHOW",
                jobIdentifier.getMessageTitle(),
                jobIdentifier.getDaysIntervalArrayPosition(),
                jobIdentifier.getMessageArrayPosition());

        // Show Notification
        showNotification(context, jobIdentifier);

        // This runs after the notification is posted, so the stored identifier is the message the
        // user was just shown.
        saveLastJobIdentifier(context, jobIdentifier);

        SCLogger.instance().log(TAG, "LormerenLN - Broadcast Received - " + jobIdentifier.toString());
    }

    private void showNotification(Context context, JobIdentifier jobIdentifier) {
        // The identifier's own extras are attached so the activity opened on click receives the
        // same job fields.
        NotificationUtil.sendNotification(context,
                jobIdentifier.getMessageTitle(), jobIdentifier.getMessageSmall(),
                jobIdentifier.getMessageBig(), jobIdentifier.toExtras());
    }

    private void saveLastJobIdentifier(Context context, JobIdentifier jobIdentifier) {
        new Repo().saveLastUsedJobIdentifier(context, jobIdentifier);
    }

}
