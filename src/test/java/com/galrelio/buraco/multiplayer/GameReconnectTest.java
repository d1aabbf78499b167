package com.galrelio.buraco.multiplayer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.galrelio.buraco.BuracoActivity;
import com.galrelio.buraco.BuracoGameManager;
import com.galrelio.buraco.R;
import com.galrelio.multiplayer.OnlineTestSupport;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.server.ServerManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandIns;

/**
 * A match whose connection breaks reconnects on its own (GameReconnect) and is rebuilt
 * from the server's state; when the match ended meanwhile, the not-recoverable dialog shows.
 */
@RunWith(RobolectricTestRunner.class)
public class GameReconnectTest {

	/**
	 * The StandIns servers start once for the whole class, before any test connects to the lobby.
	 */
	@BeforeClass
	public static void startStandIns() {
		StandIns.start();
	}

	@After
	public void tearDown() {
		// This runs after every test, even a failing one, so the next test starts out of the lobby
		// and disconnected.
		OnlineTestSupport.quitAndDisconnect();
	}

	@Test
	public void lostConnectionRejoinsTheMatchAndAFinishedMatchIsReported() throws Exception {
		// While the choreographer is paused, frame callbacks run only as the test idles the main
		// looper.
		ShadowChoreographer.setPaused(true);
		// The connection's callback adds to this list while the test thread polls it, so it has to
		// allow concurrent add and read.
		List<String> commands = new CopyOnWriteArrayList<>();
		final String user = OnlineTestSupport.connectToLobby(commands);
		ServerManager.INSTANCE.setCurrentRoomName("Lobby");
		// This asks the lobby for a two-player match. The connectMatch command awaited below shows
		// one was found.
		ServerManager.INSTANCE.sendCommand("playNow", "{\"playerId\":\"" + PlayerProfile.instance().getId() + "\",\"numPlayers\":2}");
		OnlineTestSupport.awaitItem(commands, "connectMatch");
		// With the lobby's callback cleared, the match's commands stay on the queue until an
		// activity takes them.
		ServerManager.INSTANCE.clearConnectionCallBack();
		BuracoGameManager.gameMode = 2;
		// Wait until at least three events are queued before the screen starts; startMatch then
		// waits for the queue to reach zero.
		awaitQueued(3);
		BuracoActivity match = startMatch(new Intent(RuntimeEnvironment.getApplication(), BuracoActivity.class));

		// the connection breaks: the match reconnects and starts itself again with the same intent
		StandIns.gameServer().dropConnection(user);
		// This returns the intent the finishing match started itself with, and fails after 20
		// seconds.
		Intent again = OnlineTestSupport.waitForStarted(match, BuracoActivity.class, 20000);
		assertTrue(match.isFinishing());
		assertTrue(ServerManager.INSTANCE.isConnected());
		// the server's state of the match waits on the queue for the new screen
		awaitQueued(3);
		match = startMatch(again);

		// it breaks again and the match ends while the player is away: no rejoin, the match-over dialog
		StandIns.gameServer().dropConnection(user);
		// The drop comes first and the finish second, so the match ends while the player is
		// disconnected.
		StandIns.gameServer().finishMatch(user);
		final BuracoActivity last = match;
		OnlineTestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				TextView title = dialog == null ? null : (TextView) dialog.findViewById(R.id.titleTextView);
				return title != null && dialog.isShowing()
						&& last.getString(R.string.buraco_game_reconnect_match_finished_title).contentEquals(title.getText());
			}
		}, 20000);
		// Every activity started since the drop is drained. None may be another BuracoActivity,
		// because that would be a rejoin.
		for (Intent started; (started = shadowOf(match).getNextStartedActivity()) != null;) {
			assertNotEquals(BuracoActivity.class.getName(), started.getComponent().getClassName());
		}
		// The match stays open so it can show the dialog.
		assertFalse(match.isFinishing());
	}

	/**
	 * Builds the match screen and waits up to 20 seconds until it has taken every queued command.
	 */
	private static BuracoActivity startMatch(Intent intent) throws Exception {
		final BuracoActivity match = Robolectric.buildActivity(BuracoActivity.class, intent).setup().get();
		// the table takes the queued commands (gameState, playerCards, turn ...)
		OnlineTestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ServerManager.INSTANCE.getNumEventsOnQueue() == 0;
			}
		}, 20000);
		assertFalse(match.isFinishing());
		return match;
	}

	/**
	 * Waits up to 10 seconds until at least, not exactly, the given number of events are queued.
	 */
	private static void awaitQueued(final int events) throws Exception {
		OnlineTestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ServerManager.INSTANCE.getNumEventsOnQueue() >= events;
			}
		}, 10000);
	}
}
