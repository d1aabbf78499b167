package br.com.lormeren.ln;

import android.content.Context;

import br.com.lormeren.ln.android.GLNIntentService;

public class LormerenLocalNotifications {

    /**
     * Call this method to start a new cycle of notifications.
     */
    public static void startNewCycle(Context context) {
        // Delegates with test mode off, so callers without a flag get the normal cycle.
        LormerenLocalNotifications.startNewCycle(context, false);
    }

    /**
     * Call this method to start a new cycle of notifications.
     */
    public static void startNewCycle(Context context, boolean testMode) {
        // Work is handed to the intent service so it runs off the caller's thread.
        GLNIntentService.startNewCycle(context, testMode);
    }

    /**
     * Call this method to stop current cycle.
     */
    public static void clearCurrentCycle(Context context) {
        GLNIntentService.startClear(context);
    }

}
