package com.lormeren.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.galrelio.menu.MainScreenActivity;
import com.galrelio.multiplayer.OnlineTestSupport;
import com.lormeren.v2.activity.TicketLobbyActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Push: a GCM message broadcast as the system delivers it reaches the receiver, which
 * starts GCMBuracoRealIntentService; the notification opens the ticket lobby (challenge) or the
 * main screen (install broadcast).
 */
@RunWith(RobolectricTestRunner.class)
public class GCMBuracoRealBroadcastReceiverTest {

	// the friend's photo address refuses the connection, so the notification goes without it
	private static final String INVITE = "{\"facebookName\": \"Ana\", \"facebookPhotoUrl\": \"http://127.0.0.1:9\", "
			+ "\"type\": \"%s\", \"payload\": [{\"key\": \"ticket\", \"value\": \"T-9\"}]}";

	/** Broadcasts the push, runs the service the receiver started and returns the notification's intent. */
	private Intent push(final String type) throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("inviteData", String.format(INVITE, type))
				.putExtra("alert", "Ana challenged you"));
		// The array lets the lambda hand the matching intent back out.
		final Intent[] started = new Intent[1];
		// the receiver starts the intent service the message names (other services may start too)
		OnlineTestSupport.waitFor(() -> {
			// getNextStartedService consumes each service, so other started services are skipped
			// until the intent service turns up.
			started[0] = shadowOf(app).getNextStartedService();
			return started[0] != null && started[0].getComponent() != null
					&& GCMBuracoRealIntentService.class.getName().equals(started[0].getComponent().getClassName());
		}, 30000);

		// Robolectric does not run a started service by itself, so the service is built from the
		// captured intent and given one start command with id 1.
		Robolectric.buildService(GCMBuracoRealIntentService.class, started[0]).create().startCommand(0, 1);
		final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification may be posted from background work, so the test waits for it.
		OnlineTestSupport.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty(), 30000);
		final List<Notification> shown = shadowOf(notifications).getAllNotifications();
		// One push must produce exactly one notification.
		assertEquals(1, shown.size());
		final PendingIntent opens = shown.get(0).contentIntent;
		assertNotNull(opens);
		// Masking with FLAG_IMMUTABLE checks that this bit is set, whatever other flags the
		// PendingIntent carries.
		assertEquals(PendingIntent.FLAG_IMMUTABLE, shadowOf(opens).getFlags() & PendingIntent.FLAG_IMMUTABLE);
		return shadowOf(opens).getSavedIntent();
	}

	@Test
	public void challengePushOpensTheTicketLobbyOnItsTicket() throws Exception {
		final Intent opens = push("CHALLENGE_MATCH_TICKET");
		assertEquals(TicketLobbyActivity.class.getName(), opens.getComponent().getClassName());
		assertEquals("T-9", opens.getStringExtra("extraTicketId"));
	}

	@Test
	public void installBroadcastPushOpensTheMainScreen() throws Exception {
		assertEquals(MainScreenActivity.class.getName(), push("INSTALL_BROADCAST").getComponent().getClassName());
	}
}
