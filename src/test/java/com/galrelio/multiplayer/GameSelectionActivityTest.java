/*
 * Online tests of game selection against StandIns' servers. open logs in as a guest and builds the
 * activity. It then waits until the profile holds a games info object different from the one
 * cached before and the STBL button is enabled. That shows the activity applied fresh data. Each
 * test presses a game button and expects either the lobby, with a live connection in room "Lobby",
 * or an error dialog. tearDown destroys the activity and quits and disconnects so the next test
 * starts with no connection.
 */
package com.galrelio.multiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.galrelio.animation.ViewAnimator;
import com.galrelio.buraco.R;
import com.galrelio.menu.BaseMenuActivity;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.server.ServerManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

import standin.StandIns;

/** Game selection from the games info, connection and login to the game server, lobby. */
@RunWith(RobolectricTestRunner.class)
public class GameSelectionActivityTest {

	/**
	 * Kept so tearDown can take the activity through the rest of its lifecycle.
	 */
	private ActivityController<GameSelectionActivity> controller;

	@BeforeClass
	public static void startStandIns() {
		StandIns.start();
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		// Runs even when open failed before a controller was built.
		OnlineTestSupport.quitAndDisconnect();
	}

	private GameSelectionActivity open() throws Exception {
		ShadowChoreographer.setPaused(true);
		OnlineTestSupport.loginGuest();
		BaseMenuActivity.isRequestedNewWindow = false;
		ViewAnimator.isAnimationPlaying = false;
		// Compared by identity, so a games info left by an earlier test does not end the wait.
		final Object cached = PlayerProfile.instance().getGamesInfo();
		controller = Robolectric.buildActivity(GameSelectionActivity.class).setup();
		final GameSelectionActivity activity = controller.get();
		// the games info of the REST stand-in enables the three game types
		OnlineTestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return PlayerProfile.instance().getGamesInfo() != null && PlayerProfile.instance().getGamesInfo() != cached
						&& activity.findViewById(R.id.buttonClosedBuracoSTBL).isEnabled();
			}
		}, 20000);
		// the entry animation has no end while frames are paused
		ViewAnimator.isAnimationPlaying = false;
		BaseMenuActivity.isRequestedNewWindow = false;
		return activity;
	}

	@Test
	public void gameTypeConnectsLogsInAndOpensTheLobby() throws Exception {
		final GameSelectionActivity activity = open();
		assertTrue(activity.findViewById(R.id.buttonOpenBuraco).isEnabled());
		assertTrue(activity.findViewById(R.id.buttonClosedBuraco).isEnabled());

		// The click handler is called directly, with no view.
		activity.onClickClosedBuracoButton(null);
		Intent next = OnlineTestSupport.waitForStarted(activity, 20000);

		assertEquals(LobbyActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(ServerManager.INSTANCE.isConnected());
		assertEquals("Lobby", ServerManager.INSTANCE.getCurrentRoomName());
	}

	@Test
	public void loginErrorAndUnreachableServerShowAnErrorAndStay() throws Exception {
		final GameSelectionActivity activity = open();
		// a game server that refuses the login: the stand-in refuses an empty token
		PlayerProfile.instance().getGamesInfo().get("BURACO").setAuthToken("");
		activity.onClickOpenBuracoButton(null);
		waitForDialogText(activity.getString(R.string.login_error));

		// no server at the port: the connection fails
		BaseMenuActivity.isRequestedNewWindow = false;
		PlayerProfile.instance().getGamesInfo().get("BURACO_FECHADO_STBL").setServerPort(1);
		activity.onClickClosedBuracoStblButton(null);
		waitForDialogText(activity.getString(R.string.error_server));
		// Neither failure started another activity.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	/**
	 * Polls every shown dialog for up to 20 s until one that is showing holds a TextView whose
	 * text equals the given text.
	 */
	private static void waitForDialogText(final String text) throws Exception {
		OnlineTestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				List<android.app.Dialog> dialogs = ShadowDialog.getShownDialogs();
				for (android.app.Dialog dialog : dialogs) {
					if (dialog.isShowing() && contains(dialog.getWindow().getDecorView(), text)) {
						return true;
					}
				}
				return false;
			}
		}, 20000);
	}

	/**
	 * Depth-first search for an exact text match by contentEquals. A substring of a longer text
	 * does not match.
	 */
	static boolean contains(View view, String text) {
		if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
			return true;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (contains(group.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
