/*
 * Runs requests to start or clear a notification cycle on a queued worker thread instead of the
 * caller's thread. The static helpers build explicit intents that carry an action, plus the
 * test-mode flag for a new cycle, and start the service. onHandleIntent dispatches on the action
 * to a new Service instance and passes it the application context. A null intent is ignored, and
 * an unknown action is only logged.
 */
package br.com.lormeren.ln.android;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import br.com.lormeren.ln.service.Service;

import com.lormeren.smartconsole.SCLogger;

public class GLNIntentService extends IntentService {

    private static final String ACTION_NEW_CYCLE = "br.com.lormeren.ln.android.action.ACTION_NEW_CYCLE";
    private static final String ACTION_CLEAR = "br.com.lormeren.ln.android.action.ACTION_CLEAR";

    private static final String EXTRA_TEST_MODE = "br.com.lormeren.ln.android.extra.EXTRA_TEST_MODE";

    private static final String TAG = "GLNIntentService";

    public GLNIntentService() {
        // This string names the worker thread that processes the queued intents one at a time.
        super("GLNIntentService");
    }

    public static void startNewCycle(Context context, boolean testMode){
        Intent intent = new Intent(context, GLNIntentService.class);
        intent.setAction(ACTION_NEW_CYCLE);
        intent.putExtra(EXTRA_TEST_MODE, testMode);
        context.startService(intent);
    }

    public static void startClear(Context context){
        Intent intent = new Intent(context, GLNIntentService.class);
        intent.setAction(ACTION_CLEAR);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is dropped without any log entry.
        if (intent != null) {
            if (ACTION_NEW_CYCLE.equals(intent.getAction())) {
                handleNeyCycle(intent);
            } else if (ACTION_CLEAR.equals(intent.getAction())) {
                handleClear();
            } else {
                SCLogger.instance().log(TAG, "LormerenLN - WARNING - You are using an unmapped action. ACTION: " + intent.getAction());
            }
        }
    }

    private void handleNeyCycle(Intent intent) {
        // If the flag is absent, the cycle runs in normal mode, because the default is false.
        boolean testMode = intent.getBooleanExtra(EXTRA_TEST_MODE, false);
        // The application context is passed instead of this service, because the service can stop
        // as soon as its queue is empty.
        new Service().startNewCycle(getApplicationContext(), testMode);
    }

    private void handleClear() {
        new Service().clearAllCurrentScheduledJobs(getApplicationContext());
    }
}
