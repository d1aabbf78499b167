/*
 * Robolectric tests of the main screen's offer to resume a saved online match. A helper joins the
 * lobby, asks for a two-player match, and waits for connectMatch. It registers the match start and
 * then has the game server drop the connection. A newly built main screen must then show the
 * reconnection dialog. The extra button rejoins, starting BuracoActivity, finishing the main
 * screen and leaving the client connected. The other button forgets the match and stays
 * disconnected. tearDown disconnects, ends any match the server still holds for the user, and
 * clears the saved match, so each test starts clean.
 */
package com.galrelio.menu;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galrelio.animation.ViewAnimator;
import com.galrelio.buraco.BuracoActivity;
import com.galrelio.buraco.R;
import com.galrelio.buraco.match.OnGoingMatchHandler;
import com.galrelio.multiplayer.OnlineTestSupport;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.server.ServerManager;
import com.lormeren.util.DialogMaker;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandIns;

/** After a restart the main screen asks whether to rejoin the saved match; yes rejoins it, no forgets it. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenMatchResumeTest {

	/**
	 * The user returned by connectToLobby. It is static so that tearDown can end that user's match
	 * after either test.
	 */
	private static String user;

	@BeforeClass
	public static void startStandIns() {
		StandIns.start();
	}

	@Before
	public void setUp() {
		// Paused frames and reset static flags keep screens built in one test independent of
		// earlier tests.
		ShadowChoreographer.setPaused(true);
		BaseMenuActivity.isRequestedNewWindow = false;
		ViewAnimator.isAnimationPlaying = false;
	}

	@After
	public void tearDown() {
		OnlineTestSupport.quitAndDisconnect();
		// a seat the player left behind ("no") ends, so a next login goes to the lobby
		try {
			// After "yes" the match may already be gone. The IllegalStateException then thrown is
			// ignored, as there is nothing to end.
			StandIns.gameServer().finishMatch(user);
		} catch (IllegalStateException noMatch) {
			// none left
		}
		// Clears the saved match so hasOnGoingMatch starts false in the next test.
		OnGoingMatchHandler.getInstance().endMatch(RuntimeEnvironment.getApplication());
	}

	@Test
	public void yesRejoinsTheSavedMatch() throws Exception {
		startSavedMatchAndLoseIt();
		final MainScreenActivity main = askedOnTheMainScreen();
		DialogMaker.getDialog().findViewById(R.id.textViewButtonExtra).performClick();
		// Rejoining goes through the server, so this waits up to 30 s for BuracoActivity to be
		// started.
		OnlineTestSupport.waitForStarted(main, BuracoActivity.class, 30000);
		assertTrue(main.isFinishing());
		assertTrue(ServerManager.INSTANCE.isConnected());
	}

	@Test
	public void noForgetsTheSavedMatch() throws Exception {
		startSavedMatchAndLoseIt();
		MainScreenActivity main = askedOnTheMainScreen();
		DialogMaker.getDialog().findViewById(R.id.textViewButton).performClick();
		// One second of simulated time lets the dialog's handling finish before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(OnGoingMatchHandler.getInstance().hasOnGoingMatch(RuntimeEnvironment.getApplication()));
		assertFalse(main.isFinishing());
		assertFalse(ServerManager.INSTANCE.isConnected());
	}

	/** A public match starts and is saved, then the app's connection breaks (the app is gone). */
	private static void startSavedMatchAndLoseIt() throws Exception {
		List<String> commands = new CopyOnWriteArrayList<>();
		user = OnlineTestSupport.connectToLobby(commands);
		ServerManager.INSTANCE.setCurrentRoomName("Lobby");
		// playNow sends the profile's id and numPlayers 2. The test waits until the lobby has
		// delivered connectMatch into the collected commands.
		ServerManager.INSTANCE.sendCommand("playNow", "{\"playerId\":\"" + PlayerProfile.instance().getId() + "\",\"numPlayers\":2}");
		OnlineTestSupport.awaitItem(commands, "connectMatch");
		// The match is registered as started and the callbacks cleared before the drop, so the
		// main screen later finds a saved match to offer.
		ServerManager.INSTANCE.registerStartMatch();
		ServerManager.INSTANCE.clearCallBacks();
		// The server side drops the connection, and the test polls for up to 10 s until the client
		// sees it disconnected.
		StandIns.gameServer().dropConnection(user);
		OnlineTestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !ServerManager.INSTANCE.isConnected();
			}
		}, 10000);
	}

	private static MainScreenActivity askedOnTheMainScreen() throws Exception {
		final MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
		// Building the screen starts its check. This polls for up to 10 s until the dialog shown
		// carries the reconnection title, not some other dialog.
		OnlineTestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return DialogMaker.getDialog() != null && DialogMaker.getDialog().isShowing() && DialogMaker.getTextViewTitle() != null
						&& main.getString(R.string.match_reconnection_dialog_title).contentEquals(DialogMaker.getTextViewTitle().getText());
			}
		}, 10000);
		return main;
	}
}
