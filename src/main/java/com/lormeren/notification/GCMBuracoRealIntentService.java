/*
 * Turns incoming push notifications into the PendingIntent that opens the app when the
 * notification is tapped. Challenge types open the ticket lobby with the preloaded match config
 * and the payload's ticket id. Install broadcasts open the main screen. Any other type gets null.
 * Before a new PendingIntent is built, the old one for the same screen is cancelled so its extras
 * can be replaced.
 */
package com.lormeren.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.lormeren.onlineservice.model.PayloadItem;
import com.lormeren.social.notification.GCMSocialIntentService;
import com.lormeren.social.notification.NotificationType;
import com.lormeren.social.v2.mvp.model.pojo.MatchConfig;
import com.lormeren.v2.MatchConfigLoader;
import com.lormeren.v2.activity.TicketLobbyActivity;
import com.galrelio.menu.MainScreenActivity;

import java.util.ArrayList;

public class GCMBuracoRealIntentService extends GCMSocialIntentService {

    @Override
    public PendingIntent loadPendingIntent(Context context, NotificationType type, ArrayList<PayloadItem> payload) {
        // Null is returned for notification types not handled below.
        PendingIntent pendingIntent = null;

        if (type == NotificationType.CHALLENGE || type == NotificationType.CHALLENGE_MATCH_TICKET) {
            // Intent matching ignores extras, so without this cancel the lookup would hand back
            // the earlier PendingIntent still carrying the previous ticket.
            clearChallengePendingIntent();
            pendingIntent = loadChallengePendingIntent(MatchConfigLoader.getPreLoadedMatchConfig(context), payload);
        } else if (type == NotificationType.INSTALL_BROADCAST) {
            clearInstallBroadcastPendingIntent();
            pendingIntent = loadInstallBroadcastPendingIntent();
        }

        return pendingIntent;
    }

    private PendingIntent loadChallengePendingIntent(MatchConfig matchConfig, ArrayList<PayloadItem> payloadItems) {
        PendingIntent pendingIntent = null;
        // An empty result means the payload had no "ticket" entry. No intent is built then, and a
        // non-fatal exception is reported to Crashlytics so the bad push is recorded.
        String ticket = getTicket(payloadItems);
        if (!TextUtils.isEmpty(ticket)) {
            Intent notificationIntent = new Intent(getApplicationContext(), TicketLobbyActivity.class);
            notificationIntent.putExtra("extraMatchConfig", matchConfig);
            notificationIntent.putExtra("extraTicketId", ticket);
            // CLEAR_TOP brings an existing lobby to the front and removes the activities above it,
            // instead of stacking another one.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            pendingIntent = loadPendingIntent(notificationIntent);
        } else {
            String exceptionMessage = "It has received a challenge push notification with no ticket.";
            Crashlytics.logException(new RuntimeException(exceptionMessage));
        }
        return pendingIntent;
    }

    /**
     * Builds an intent without extras that matches the real challenge intent by component. It is
     * used only to find and cancel the outstanding PendingIntent.
     */
    private PendingIntent loadChallengePendingIntent() {
        Intent notificationIntent = new Intent(this.getApplicationContext(), TicketLobbyActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return loadPendingIntent(notificationIntent);
    }

    /**
     * Used both to build the tap action and, through the clear method, to cancel the previous one.
     */
    private PendingIntent loadInstallBroadcastPendingIntent() {
        Intent notificationIntent = new Intent(this.getApplicationContext(), MainScreenActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return loadPendingIntent(notificationIntent);
    }

    /**
     * Request code 0 and no update flag mean identical intents share one PendingIntent, and an
     * existing one keeps its original extras. Immutable, as Android 12 and later require.
     */
    private PendingIntent loadPendingIntent(Intent notificationIntent) {
        return PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Returns the value of the first item whose key is "ticket", or "" when the list is null or
     * has no such key.
     */
    private String getTicket(ArrayList<PayloadItem> payloadItems) {
        String ticketID = "";
        if (payloadItems != null) {
            for (PayloadItem payloadItem : payloadItems) {
                if (payloadItem.getKey().equals("ticket")) {
                    ticketID = payloadItem.getValue();
                    break;
                }
            }
        }
        return ticketID;
    }

    private void clearChallengePendingIntent() {
        PendingIntent pendingIntent = loadChallengePendingIntent();
        pendingIntent.cancel();
    }

    private void clearInstallBroadcastPendingIntent() {
        PendingIntent pendingIntent = loadInstallBroadcastPendingIntent();
        pendingIntent.cancel();
    }
}
