/*
 * Packs a notification event into a broadcast that only this app receives, and logs it when it
 * arrives. sendBroadcast puts the event name, message title and two indexes into a Bundle under
 * the EXTRA_ keys. onReceive reads the same keys back and writes one formatted log line. Those
 * keys are the contract between the two sides, so renaming one on a single side breaks the log.
 */
package br.com.lormeren.ln.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lormeren.smartconsole.SCLogger;

public class GLNAnalyticsReceiver extends BroadcastReceiver {

    public static final String ACTION_ANALYTICS_EVENT = "br.com.lormeren.ln.android.ACTION_ANALYTICS_EVENT";

    public static final String EXTRA_EVENT = "event";
    public static final String EXTRA_MESSAGE_TITLE = "messageTitle";
    public static final String EXTRA_DAY_INDEX = "dayIndex";
    public static final String EXTRA_MESSAGE_INDEX = "messageIndex";

    public static void sendBroadcast(Context context, String event, String messageTitle, int dayIndex, int messageIndex) {
        Bundle extras = new Bundle();
        extras.putString(EXTRA_EVENT, event);
        extras.putString(EXTRA_MESSAGE_TITLE, messageTitle);
        extras.putInt(EXTRA_DAY_INDEX, dayIndex);
        extras.putInt(EXTRA_MESSAGE_INDEX, messageIndex);

        Intent intent = new Intent(ACTION_ANALYTICS_EVENT);
        // Restricting the intent to this app's package keeps the event inside the app that sent
        // it.
        intent.setPackage(context.getPackageName());
        intent.putExtras(extras);

        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing int extra is read as -1, so -1 in the log means the sender supplied no index,
        // not a real position.
        SCLogger.instance().log("ANALYTICS", String.format("Received intent:[EVENT: %s] [MESSAGE: %s] [DAY_INDEX: %d] [MESSAGE_INDEX: %d]",
                intent.getStringExtra(EXTRA_EVENT),
                intent.getStringExtra(EXTRA_MESSAGE_TITLE),
                intent.getIntExtra(EXTRA_DAY_INDEX, -1),
                intent.getIntExtra(EXTRA_MESSAGE_INDEX, -1)));
    }
}
