package com.galrelio.buraco.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galrelio.multiplayer.OnlineTestSupport;
import com.galrelio.multiplayer.playerprofile.GameInfoDetails;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.server.ServerManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandIns;

/** A saved match is resumed after a restart; a refused login ends the attempt at once. */
@RunWith(RobolectricTestRunner.class)
public class OnGoingMatchHandlerTest {

	/**
	 * Callbacks may add to this list while the test thread polls it through awaitItem, so it uses
	 * a copy-on-write list.
	 */
	private final List<String> outcome = new CopyOnWriteArrayList<>();

	@BeforeClass
	public static void startStandIns() {
		StandIns.start();
	}

	@After
	public void tearDown() {
		// Tears down the shared ServerManager connection so a failed test does not leave it open
		// for the next one.
		OnlineTestSupport.quitAndDisconnect();
	}

	@Test
	public void savedMatchReconnectsAndRefusedLoginFailsAtOnce() throws Exception {
		ShadowChoreographer.setPaused(true);
		final Context context = RuntimeEnvironment.getApplication();
		OnlineTestSupport.loginGuest();
		GameInfoDetails info = OnlineTestSupport.loadGamesInfo().get("BURACO");
		final String user = PlayerProfile.instance().getPlatformUserId() + "." + info.getPlatform();

		// a public match starts; the match screen saves its connection data
		final List<String> commands = new CopyOnWriteArrayList<>();
		// The recorder appends each incoming command name to commands, and awaitItem blocks until
		// the named one appears.
		ServerManager.INSTANCE.setConnectionCallBack(OnlineTestSupport.recorder(commands));
		ServerManager.INSTANCE.connect(context, info, PlayerProfile.instance().getPlatformUserId());
		OnlineTestSupport.awaitItem(commands, "connectLobby");
		ServerManager.INSTANCE.setCurrentRoomName("Lobby");
		ServerManager.INSTANCE.sendCommand("playNow", "{\"playerId\":\"" + PlayerProfile.instance().getId() + "\",\"numPlayers\":2}");
		OnlineTestSupport.awaitItem(commands, "connectMatch");
		ServerManager.INSTANCE.registerStartMatch();
		// Clears the recorder's callbacks so later traffic does not reach commands.
		ServerManager.INSTANCE.clearCallBacks();
		// hasOnGoingMatch must be true here, or there would be no saved match to resume after the
		// restart.
		assertTrue(OnGoingMatchHandler.getInstance().hasOnGoingMatch(context));

		// the app is gone (its connection breaks); on the next start the saved match is rejoined
		StandIns.gameServer().dropConnection(user);
		// Reconnecting is only tested after the dropped connection is really gone, with up to 10 s
		// to wait.
		OnlineTestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !ServerManager.INSTANCE.isConnected();
			}
		}, 10000);
		OnGoingMatchHandler.getInstance().tryReconnectMatch(context, listener());
		OnlineTestSupport.awaitItem(outcome, "success");
		assertTrue(ServerManager.INSTANCE.isConnected());
		// Disconnects again so the refused attempt starts from no connection.
		OnlineTestSupport.quitAndDisconnect();

		// a login the server refuses reaches the listener, not only the 30 s timeout
		outcome.clear();
		MatchConnectionData refused = MatchConnectionDataSave.getSavedData(context);
		refused.setAuthToken("");
		// startMatch is given the altered data before the reconnect attempt is made.
		OnGoingMatchHandler.getInstance().startMatch(context, refused);
		OnGoingMatchHandler.getInstance().tryReconnectMatch(context, listener());
		OnlineTestSupport.awaitItem(outcome, "failed");
		// Exactly one entry means the refusal was reported once, with no later "failed" or "lost"
		// from a timeout.
		assertEquals(1, outcome.size());

		OnGoingMatchHandler.getInstance().endMatch(context);
		// endMatch must remove the saved match, so no later start finds one.
		assertFalse(OnGoingMatchHandler.getInstance().hasOnGoingMatch(context));
	}

	private IOnGoingMatchReconnection listener() {
		return new IOnGoingMatchReconnection() {
			@Override
			public void onSuccess() {
				outcome.add("success");
			}

			@Override
			public void onFailed(String reason) {
				outcome.add("failed");
			}

			@Override
			public void onConnectionLost() {
				outcome.add("lost");
			}
		};
	}
}
