/*
 * Before each test, the broker's previous session is ended, OnlineService is pointed at this run's
 * presence server if the configured port differs, and a guest logs in whose presence id is looked
 * up by web auth token. Each test opens the main screen and waits until the server lists the user
 * and the client reports itself connected. It then drives friends and invitations from the server
 * side and polls for the app's reaction with waitFor, each wait capped at 30 seconds.
 */
package com.lormeren.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galrelio.animation.ViewAnimator;
import com.galrelio.menu.BaseMenuActivity;
import com.galrelio.menu.MainScreenActivity;
import com.galrelio.multiplayer.OnlineTestSupport;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.player.CachedUserCredentials;
import com.lormeren.buraco.model.BuracoType;
import com.lormeren.onlineservice.OnlineService;
import com.lormeren.onlineservice.model.OnlineServiceFriend;
import com.lormeren.onlineservice.model.Protocol;
import com.lormeren.v2.activity.TicketLobbyActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandIns;
import standin.presence.PresenceStandIn;

/**
 * Presence and invitations: a menu's resume starts EventsBrokerV2, which drives
 * OnlineService over netty to the presence stand-in; a friend's match-ticket invitation shows as
 * the invitation dialog, decline closes it, accept opens the ticket lobby as a guest.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsBrokerV2Test {

	/**
	 * Set once in startStandIns and shared by all tests; it is queried for connected users,
	 * statuses and invitations.
	 */
	private static PresenceStandIn presence;
	private Application app;
	/**
	 * Presence id of the guest that this test's setUp logged in; it is refreshed in every setUp.
	 */
	private long userId;

	@BeforeClass
	public static void startStandIns() {
		StandIns.start();
		presence = StandIns.presence();
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ShadowChoreographer.setPaused(true);
		final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports an active, connected Wi-Fi network to the app's connectivity checks.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Static flags survive between tests, so they are set back to their idle values here.
		BaseMenuActivity.isRequestedNewWindow = false;
		ViewAnimator.isAnimationPlaying = false;
		// the app's singletons outlive a test, its preferences do not: leave the last test's session
		EventsBrokerV2.getInstance().logout();
		// the app reaches the presence service at the port of its settings; when another run on this
		// machine holds that port, the service is pointed at this run's stand-in
		if (presence.port() != app.getResources().getInteger(com.lormeren.onlineservices.R.integer.online_service_server_port)) {
			// Swaps OnlineService's private communicator for one built by the non-public
			// Communicator(String, int) constructor, aimed at localhost and the presence server's
			// actual port.
			final Field communicator = OnlineService.class.getDeclaredField("communicator");
			communicator.setAccessible(true);
			final Constructor<?> atPort = Class.forName("com.lormeren.onlineservice.Communicator").getDeclaredConstructor(String.class, int.class);
			atPort.setAccessible(true);
			communicator.set(OnlineService.getInstance(app), atPort.newInstance("localhost", presence.port()));
		}
		// Without a saved web token, the profile singleton is cleared so the guest login starts
		// from an empty profile.
		if (new CachedUserCredentials(app).getWebAuthToken() == null) {
			PlayerProfile.instance().clear(app);
		}
		OnlineTestSupport.loginGuest();
		// The token is read after loginGuest because the presence id belongs to the session that
		// login created.
		userId = presence.userId(new CachedUserCredentials(app).getWebAuthToken());
	}

	/** Opens the main screen; its resume connects the broker, which authenticates at the stand-in. */
	private Activity openMainScreen() throws Exception {
		// setup runs the activity through create, start and resume. The wait then needs both sides
		// to agree: the server lists the user and the client reports itself connected.
		final Activity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
		OnlineTestSupport.waitFor(() -> presence.connectedUsers().contains(userId) && OnlineService.getInstance(app).isConnected(), 30000);
		return main;
	}

	@Test
	public void friendsComeOnlineAndGoOfflineAndTheLobbyMakesThePlayerBusy() throws Exception {
		openMainScreen();
		// The returned id is kept so the same friend can be taken offline below.
		final long friend = presence.friendOnline(userId, "fb-bia");
		OnlineTestSupport.waitFor(() -> friendOnline("fb-bia"), 30000);
		presence.goOffline(friend);
		OnlineTestSupport.waitFor(() -> !friendOnline("fb-bia"), 30000);

		// Lobby on ticket T-1 with the preloaded match config; opening it must bring the player's
		// presence status to BUSY.
		final Intent lobby = new Intent(app, TicketLobbyActivity.class)
				.putExtra("extraMatchConfig", com.lormeren.v2.MatchConfigLoader.getPreLoadedMatchConfig(app))
				.putExtra("extraTicketId", "T-1");
		Robolectric.buildActivity(TicketLobbyActivity.class, lobby).setup();
		OnlineTestSupport.waitFor(() -> presence.status(userId) == Protocol.Status.BUSY, 30000);
	}

	@Test
	public void invitationIsShownDeclinedThenAcceptedIntoTheTicketLobby() throws Exception {
		final Activity main = openMainScreen();
		// Drops activities started while the main screen opened, so later getNextStartedActivity
		// checks see only what the invitation causes.
		shadowOf(app).clearNextStartedActivities();

		presence.sendInvitation(userId, "fb-ana", "BURACO", "T-7");
		final View declined = waitForInvitation(main);
		final String message = ((TextView) declined.findViewById(R.id.textViewMessage)).getText().toString();
		// The message must contain the display name of the game type sent in the invitation.
		assertTrue(message, message.contains(BuracoType.getName(main, BuracoType.BURACO)));
		declined.findViewById(R.id.btn_buttonNegative).performClick();
		// The decline is complete once the dialog view has left the decor view, and at that point
		// no activity may have been started.
		OnlineTestSupport.waitFor(() -> main.getWindow().getDecorView().findViewById(R.id.dialogChallengeInvitationReceived) == null, 30000);
		assertNull(shadowOf(app).getNextStartedActivity());

		// A second ticket, T-8, so the lobby started by accepting can be told apart from the
		// declined T-7.
		presence.sendInvitation(userId, "fb-ana", "BURACO", "T-8");
		waitForInvitation(main).findViewById(R.id.btn_buttonPositive).performClick();
		final Intent[] started = new Intent[1];
		// getNextStartedActivity consumes the intent it returns, so the first non-null one is
		// stored in the one-slot array; a lambda cannot assign a local variable.
		OnlineTestSupport.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null, 30000);
		assertEquals(TicketLobbyActivity.class.getName(), started[0].getComponent().getClassName());
		assertEquals("T-8", started[0].getStringExtra("extraTicketId"));
	}

	/**
	 * Waits until the dialog is attached, shown and enabled. The main looper then runs 1.5 s of
	 * further time before the view is looked up again and returned for clicking.
	 */
	private static View waitForInvitation(final Activity activity) throws Exception {
		OnlineTestSupport.waitFor(() -> {
			final View dialog = activity.getWindow().getDecorView().findViewById(R.id.dialogChallengeInvitationReceived);
			return dialog != null && dialog.isShown() && dialog.isEnabled();
		}, 30000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		return activity.getWindow().getDecorView().findViewById(R.id.dialogChallengeInvitationReceived);
	}

	/**
	 * Linear search of OnlineService's current friend list by Facebook id; an empty list gives
	 * false.
	 */
	private boolean friendOnline(final String facebookId) {
		for (OnlineServiceFriend friend : OnlineService.getInstance(app).getUserFriends()) {
			if (facebookId.equals(friend.getFacebookId())) {
				return true;
			}
		}
		return false;
	}
}
