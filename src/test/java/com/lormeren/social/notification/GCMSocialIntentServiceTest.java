/*
 * Feeds a push intent straight to GCMBuracoRealIntentService.onMessage, then reads what the
 * NotificationManager shadow recorded. A CHALLENGE whose payload holds a ticket entry yields one
 * notification that opens TicketLobbyActivity on that ticket; one without a ticket yields none.
 */
package com.lormeren.social.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lormeren.notification.GCMBuracoRealIntentService;
import com.lormeren.v2.activity.TicketLobbyActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GCMSocialIntentServiceTest {

    // the friend's photo address refuses the connection, so the notification goes without it
    private static final String CHALLENGE = "{\"facebookName\": \"Ana\", \"facebookPhotoUrl\": \"http://127.0.0.1:9\", "
            + "\"type\": \"CHALLENGE\", \"payload\": [%s]}";

    /**
     * The payload text is spliced into the template's payload array. inviteData carries that JSON
     * and alert carries the message text.
     */
    private List<Notification> receive(String payload) {
        Context context = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("inviteData", String.format(CHALLENGE, payload))
                .putExtra("alert", "Ana challenged you");
        // setupService creates the service, and onMessage is called on it directly with the test
        // application as context.
        Robolectric.setupService(GCMBuracoRealIntentService.class).onMessage(context, push);
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aChallengeOpensTheTicketLobbyOnThePushedTicket() {
        List<Notification> notifications = receive("{\"key\": \"ticket\", \"value\": \"T-42\"}");

        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        // The title is the sender's facebookName, a dash, and the game's name.
        assertEquals("Ana - Buraco", notification.extras.getString(Notification.EXTRA_TITLE));
        // getSavedIntent returns the intent wrapped by the PendingIntent, so its target and extras
        // can be checked.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(TicketLobbyActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("T-42", opens.getStringExtra("extraTicketId"));
    }

    @Test
    public void aChallengeWithoutATicketShowsNothing() {
        // An empty payload array carries no ticket, and nothing is posted.
        assertTrue(receive("").isEmpty());
    }
}
