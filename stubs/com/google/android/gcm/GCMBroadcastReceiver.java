/*
 * Stand-in for the legacy Google Cloud Messaging client library (gcm.jar, com.google.android.gcm),
 * which no registry serves. Only the members the tree calls. Nothing registers with GCM here and
 * nothing pushes: a message arrives only if something on this machine sends the broadcast (action
 * com.google.android.c2dm.intent.RECEIVE) itself.
 * GCMBroadcastReceiver: the receiver of those broadcasts; startWakefulService starts the service
 * the intent names (there is no device to keep awake here).
 */
package com.google.android.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // No service is started, where the library's receiver hands the intent to the app's
        // GCMIntentService.
        if (isOrderedBroadcast()) {
            setResult(Activity.RESULT_OK, null, null);
        }
    }

    public static ComponentName startWakefulService(Context context, Intent intent) {
        return context.startService(intent);
    }
}
