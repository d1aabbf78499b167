/*
 * Stand-in for the legacy Google Cloud Messaging client library (gcm.jar, com.google.android.gcm),
 * which no registry serves. Only the members the tree calls. Nothing registers with GCM here and
 * nothing pushes: a message arrives only if something on this machine sends the broadcast (action
 * com.google.android.c2dm.intent.RECEIVE) itself.
 * GCMBaseIntentService: hands a received message to onMessage and a registration answer to
 * onRegistered / onUnregistered / onError, as the library does.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
    private static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";

    protected GCMBaseIntentService() {
        super("GCMIntentService");
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (INTENT_FROM_GCM_MESSAGE.equals(action)) {
            onMessage(context, intent);
        } else if (INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(action)) {
            String registrationId = intent.getStringExtra("registration_id");
            String error = intent.getStringExtra("error");
            String unregistered = intent.getStringExtra("unregistered");
            if (registrationId != null) {
                onRegistered(context, registrationId);
            } else if (unregistered != null) {
                onUnregistered(context, unregistered);
            } else if ("SERVICE_NOT_AVAILABLE".equals(error)) {
                // The answer is ignored and no retry is scheduled, where the library retries with
                // backoff when this returns true.
                onRecoverableError(context, error);
            } else if (error != null) {
                onError(context, error);
            }
        }
    }
}
