package com.lormeren.v2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.galrelio.buraco.BuracoActivity;
import com.lormeren.social.v2.mvp.dataaccess.ticket_lobby.TicketInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class AppDeeplinkActivityTest {

	@BeforeClass
	public static void startStandIns() {
		StandIns.start();
	}

	private static AppDeeplinkActivity open(String link) {
		ShadowChoreographer.setPaused(true);
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		// the link reaches this activity through the manifest's filter
		assertEquals(AppDeeplinkActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(intent, 0).activityInfo.name);
		// setup runs the activity to resume; idling then lets any work it posted to the main
		// looper complete before the checks.
		final AppDeeplinkActivity activity = Robolectric.buildActivity(AppDeeplinkActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void anInviteWithATicketOpensTheTicketLobbyAsAGuest() {
		// the lobby is started from the Facebook SDK's context, which the first application of this
		// process set up (the app's singletons outlive each test's application)
		com.facebook.FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
		// Clears a running-game flag and a current ticket that an earlier test may have left in
		// these statics.
		BuracoActivity.hasOnGoingGame = false;
		TicketInfo.getInstance().setCurrentTicket(null);
		// The ticket, adgroup, profileId and advertisingId arrive as query parameters; the checks
		// use the ticket and the adgroup.
		final AppDeeplinkActivity link = open("buraco://open/buraco/?ticket=T4711&adgroup=g1&profileId=p1&advertisingId=a1");
		assertTrue(link.isFinishing());
		final Intent lobby = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TicketLobbyActivity.class.getName(), lobby.getComponent().getClassName());
		assertEquals("T4711", lobby.getStringExtra(TicketLobbyActivity.EXTRA_TICKET_ID));
		assertTrue(lobby.hasExtra(TicketLobbyActivity.EXTRA_MATCH_CONFIG));
		// The adgroup lands in the TicketInfo singleton rather than in the started intent.
		assertEquals("g1", TicketInfo.getInstance().getAdGroup());
	}

	@Test
	public void anUnknownLinkCloses() {
		final AppDeeplinkActivity link = open("buraco://open/nothing-here/?x=1");
		assertTrue(link.isFinishing());
		// No activity is started, so the next-started queue is empty.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
