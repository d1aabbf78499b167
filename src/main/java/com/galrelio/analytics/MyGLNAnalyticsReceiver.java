/*
 * Logs each analytics broadcast: onReceive writes four extras from the intent to the Android log
 * under the ANALYTICS tag.
 */
package com.galrelio.analytics;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import br.com.lormeren.ln.android.GLNAnalyticsReceiver;

public class MyGLNAnalyticsReceiver extends GLNAnalyticsReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing int extra prints as -1 and a missing string extra prints as null.
        Log.i("ANALYTICS", String.format("Received intent:[EVENT: %s] [MESSAGE: %s] [DAY_INDEX: %d] [MESSAGE_INDEX: %d]", 
        							intent.getStringExtra("event"),
        							intent.getStringExtra("messageTitle"),
        							intent.getIntExtra("dayIndex", -1),
        							intent.getIntExtra("messageIndex", -1) ));
    }
}
