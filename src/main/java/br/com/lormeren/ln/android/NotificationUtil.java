/*
 * Builds and posts a notification on one fixed channel. sendNotification first resolves an
 * optional click activity from a string resource. It then builds the base notification, creating
 * the channel on Android O and later. Next it attaches the click intent and a big-text style when
 * each is available, and posts the result. A missing click activity or big message only logs a
 * warning, and the notification still posts. Every post uses the same id, so a new notification
 * replaces one that is still shown.
 */
package br.com.lormeren.ln.android;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import br.com.lormeren.ln.R;

import com.lormeren.smartconsole.SCLogger;

public class NotificationUtil {

    private static final String TAG = "NotificationUtil";
    /**
     * The channel id is used both to create the channel and to build each notification. Changing
     * it registers a new channel and leaves the old one in system settings.
     */
    private static final String CHANNEL_ID = "gln_notification_channel";
    private static final String CHANNEL_NAME = "Notifications";

    public static void sendNotification(Context context, String messageTitle, String messageShort, String messageBig, Bundle notificationExtras) {
        PendingIntent clickPendingIntent = getClickPendingIntent(context, notificationExtras);
        NotificationCompat.Builder mBuilder = getBuilder(context, messageTitle, messageShort);

        handlePendingIntent(clickPendingIntent, mBuilder);
        handleBigMessage(messageBig, mBuilder);

        notify(context, mBuilder);
    }

    private static NotificationCompat.Builder getBuilder(Context context, String messageTitle, String messageShort) {
        // The channel is created before every build. Creating a channel that already exists with
        // the same id keeps the user's settings for it.
        createNotificationChannel(context);
        // Auto-cancel removes the notification when it is tapped. Public visibility shows the full
        // content on the lock screen.
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.gln_notification_small_icon)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setColor(context.getResources().getColor(R.color.gln_notification_circle_color_bg))
                .setAutoCancel(true)
                .setContentTitle(messageTitle)
                .setContentText(messageShort);
    }

    private static void createNotificationChannel(Context context) {
        // Channels exist only from API 26, and older versions ignore the channel id given to the
        // builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    private static void notify(Context context, NotificationCompat.Builder mBuilder) {
        // The id is fixed, so if two jobs fire in a row, only the second notification stays
        // visible.
        int mNotificationId = 1;
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.notify(mNotificationId, mBuilder.build());
    }

    private static void handleBigMessage(String messageBig, NotificationCompat.Builder mBuilder) {
        // With a null big message, only the collapsed short text is shown.
        if (messageBig != null) {
            mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(messageBig));
        } else {
            logBigMessageWarning();
        }
    }

    private static void handlePendingIntent(PendingIntent clickPendingIntent, NotificationCompat.Builder mBuilder) {
        if (clickPendingIntent != null) {
            mBuilder.setContentIntent(clickPendingIntent);
        } else {
            logActivityClickWarning();
        }
    }

    private static PendingIntent getClickPendingIntent(Context context, Bundle notificationExtras) {
        PendingIntent resultPendingIntent = null;

        try {
            // The resource must hold a fully qualified activity class name. If that class cannot
            // be loaded, the result is null and the notification has no click action.
            Class<?> cls = Class.forName(context.getString(R.string.gln_notification_activity_to_open_on_click));

            // Request code 0 and FLAG_UPDATE_CURRENT below make every call reuse one PendingIntent
            // and replace its extras with the newest job's. FLAG_IMMUTABLE stops the receiving
            // side from filling in extra data.
            if (cls != null) {
                // Create an Intent for the activity you want to start
                Intent resultIntent = new Intent(context, cls);
                // Opening from a notification starts the activity in a fresh task, which clears
                // any activities already in that task.
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                // Add extras to the Activity intent
                if (notificationExtras != null) {
                    resultIntent.putExtras(notificationExtras);
                }

                PackageManager manager = context.getPackageManager();
                manager.getLaunchIntentForPackage(context.getPackageName());

                // Get the PendingIntent that opens the Activity
                resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
        } catch (ClassNotFoundException e) {
        }

        // Returns null when the resource names no class that can be loaded.
        return resultPendingIntent;
    }

    /**
     * The warning is logged as a framed block of several lines that shows the resource entry the
     * host app must define.
     */
    private static void logActivityClickWarning() {
        StringBuilder msg = new StringBuilder();

        msg.append("\n");
        msg.append("LormerenLN - =========================================================================================================\n");
        msg.append("LormerenLN - Error when try to load an activity to open when user click in the notification. If you want that when the\n");
        msg.append("LormerenLN - user click on Notification a new Activity be opened define the complete Activity name on\n");
        msg.append("LormerenLN - <string name=\"gln_notification_activity_to_open_on_click\">your.activity.package.ActivityName</string>\n");
        msg.append("LormerenLN - =========================================================================================================\n\n");

        SCLogger.instance().log(TAG, msg.toString());
    }

    private static void logBigMessageWarning() {
        StringBuilder msg = new StringBuilder();

        msg.append("\n");
        msg.append("LormerenLN - ===============================================================================\n");
        msg.append("LormerenLN - To show a big message to the user you need to inform the bigMessage param.\n");
        msg.append("LormerenLN - ===============================================================================\n\n");

        SCLogger.instance().log(TAG, msg.toString());
    }

}
