/*
 * Builds, posts and cancels one notification on a shared channel. sendNotification resolves a
 * click target, builds the notification, attaches the click intent and optional expanded text,
 * then posts it. getBuilder also creates the channel on Android O and later. Every post uses the
 * fixed NOTIFICATION_ID, so a new post replaces the one already shown, and closeNotification
 * cancels that same ID. If the click activity cannot be loaded, or no big message is given, only a
 * debug warning is logged and the notification is still posted.
 */
package com.lormeren.android.commons.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.lormeren.commons.R;

public class NotificationUtil {

    /**
     * Shared by notify and closeNotification; posting again under this ID updates the notification
     * already on screen instead of adding a second one.
     */
    public static final int NOTIFICATION_ID = 10101;
    private static final String TAG = "NotificationUtil";
    private static final String CHANNEL_ID = "commons_notification_channel";
    private static final String CHANNEL_NAME = "Notifications";

    /**
     * The click intent and base builder come first, and the optional parts are then attached or
     * skipped. intentExtras may be null.
     */
    public static void sendNotification(Context context, String contentTitle, String contentText, String bigMessage, Bundle intentExtras) {
        PendingIntent onClickActivity = getClickPendingIntent(context, intentExtras);
        NotificationCompat.Builder builder = getBuilder(context, contentTitle, contentText);

        handlePendingIntent(onClickActivity, builder);
        handleBigMessage(bigMessage, builder);

        notify(context, builder);
    }

    private static NotificationCompat.Builder getBuilder(Context context, String contentTitle, String contentText) {
        // Runs on every send; creating a channel whose ID already exists does not fail, so
        // repeated calls are harmless.
        createNotificationChannel(context);
        // Auto-cancel removes the notification when the user taps it.
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.gln_notification_small_icon)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setColor(context.getResources().getColor(R.color.commons_notification_circle_color_bg))
                .setAutoCancel(true)
                .setContentTitle(contentTitle)
                .setContentText(contentText);
    }

    private static void createNotificationChannel(Context context) {
        // Channels exist only from API 26; on older versions the builder ignores the channel ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    private static void notify(Context context, NotificationCompat.Builder builder) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    private static void handleBigMessage(String bigMessage, NotificationCompat.Builder builder) {
        // A null message leaves only the one-line content text and logs a debug warning.
        if (bigMessage != null) {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(bigMessage));
        } else {
            logBigMessageWarning();
        }
    }

    private static void handlePendingIntent(PendingIntent pendingIntent, NotificationCompat.Builder builder) {
        // Without an intent the notification shows but does nothing when tapped.
        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
        } else {
            logActivityClickWarning();
        }
    }

    private static PendingIntent getClickPendingIntent(Context context, Bundle extras) {
        PendingIntent pendingIntent = null;
        try {
            // The activity's fully qualified class name comes from a string resource. If no such
            // class exists, ClassNotFoundException is caught below and the method returns null.
            Class<?> activityClass = Class.forName(context.getString(R.string.commons_notification_activity_to_open_on_click));
            if (activityClass != null) {
                Intent notifyIntent = new Intent(context, activityClass);
                notifyIntent.addFlags(16777216);
                if (extras != null) {
                    notifyIntent.putExtras(extras);
                }
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

                // Request code 0 plus FLAG_UPDATE_CURRENT makes every send reuse the same
                // PendingIntent, replacing its extras with the latest bundle. FLAG_IMMUTABLE keeps
                // receivers from altering it.
                pendingIntent = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
        } catch (ClassNotFoundException ignored) {
        }

        return pendingIntent;
    }

    /**
     * Logged at debug level only when no click activity could be loaded.
     */
    private static void logActivityClickWarning() {
        Log.d(TAG, "\n" +
                "LormerenLN - =========================================================================================================\n" +
                "LormerenLN - Error when try to load an activity to open when user click in the notification. If you want that when the\n" +
                "LormerenLN - user click on Notification a new Activity be opened define the complete Activity name on\n" +
                "LormerenLN - <string name=\"gln_notification_activity_to_open_on_click\">your.activity.package.ActivityName</string>\n" +
                "LormerenLN - =========================================================================================================\n\n");
    }

    /**
     * Cancels the notification posted by sendNotification; does nothing if none is showing.
     */
    public static void closeNotification(Context context) {
        ((NotificationManager) context.getSystemService("notification")).cancel(10101);
    }

    private static void logBigMessageWarning() {
        Log.d(TAG, "\n" +
                "LormerenLN - ===============================================================================\n" +
                "LormerenLN - To show a big message to the user you need to inform the bigMessage param.\n" +
                "LormerenLN - ===============================================================================\n\n");
    }
}
