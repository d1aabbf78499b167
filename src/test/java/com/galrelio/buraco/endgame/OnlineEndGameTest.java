package com.galrelio.buraco.endgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;

import com.galrelio.animation.ViewAnimator;
import com.galrelio.buraco.BuracoActivity;
import com.galrelio.buraco.R;
import com.galrelio.buraco.reward.Monetization;
import com.galrelio.buraco.reward.model.RewardItem;
import com.galrelio.menu.BaseMenuActivity;
import com.galrelio.menu.MainScreenActivity;
import com.galrelio.multiplayer.OnlineTestSupport;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.server.ServerManager;
import com.lormeren.currency.WalletManager;
import com.lormeren.currency.WalletType;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandIns;

/**
 * A public match ends on the server, the end screens follow; on the scores screen a
 * rematch vote starts the next match, going home quits the table, and a server redirect moves the
 * connection to the named host.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineEndGameTest {

	/**
	 * The server-side name of this test's connection. endOfMatch sets it, and it is used to ask
	 * the server what it received.
	 */
	private String user;

	@BeforeClass
	public static void startStandIns() {
		StandIns.start();
	}

	@Before
	public void setUp() {
		ShadowChoreographer.setPaused(true);
		// power-save mode: the menus skip their animations and run what follows them at once
		shadowOf((PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE)).setIsPowerSaveMode(true);
		unlock();
	}

	@After
	public void tearDown() {
		// The table is quit and the connection closed, so the next test connects from scratch.
		OnlineTestSupport.quitAndDisconnect();
	}

	@Test
	public void rematchVoteStartsTheNextMatchAndPays() throws Exception {
		EndGameActivity scores = endOfMatch();
		// This is read before the vote: the multiplayer fee is taken when the next match starts.
		int coins = WalletManager.instance().getValue(WalletType.COIN);
		unlock();
		scores.findViewById(R.id.playAgainButton).performClick();
		OnlineTestSupport.waitForStarted(scores, BuracoActivity.class, 30000);
		// Compared as text, so key order and spacing of the vote command must match exactly.
		assertTrue(StandIns.gameServer().received(user).contains("voteRematch {\"playerId\":\"" + PlayerProfile.instance().getId() + "\",\"vote\":true}"));
		int fee = Monetization.getInstance(RuntimeEnvironment.getApplication()).getMatchSpendValue(RewardItem.MatchType.MULTI_PLAYER);
		assertEquals(coins - fee, WalletManager.instance().getValue(WalletType.COIN));
		assertTrue(ServerManager.INSTANCE.isConnected());
	}

	@Test
	public void goingHomeQuitsTheTableAndLeavesOnTheLobbyAnswer() throws Exception {
		EndGameActivity scores = endOfMatch();
		unlock();
		scores.findViewById(R.id.backToHomeButton).performClick();
		OnlineTestSupport.waitForStarted(scores, MainScreenActivity.class, 30000);
		assertTrue(StandIns.gameServer().received(user).toString().contains("quitPlayer"));
		assertTrue(scores.isFinishing());
		awaitDisconnected();
	}

	@Test
	public void serverRedirectReconnectsToTheNamedHost() throws Exception {
		final EndGameActivity scores = endOfMatch();
		final String host = InetAddress.getLoopbackAddress().getHostAddress();
		// The loopback host must differ from the current one, or the host check after the redirect
		// would prove nothing.
		assertFalse(host.equals(ServerManager.INSTANCE.getHost()));
		// the screen settles, then the redirect: it drops the connection on the UI thread at once and
		// dials the named host 500 ms (real time) later, so the UI thread is kept running in short steps
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		StandIns.gameServer().redirect(user, host);
		long end = System.currentTimeMillis() + 20000;
		// In 20 ms looper steps with short sleeps, the UI thread keeps up while the 500 ms
		// real-time dial runs. The loop fails after 20 s.
		while (scores.findViewById(R.id.playAgainButton).getVisibility() == View.VISIBLE) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(5);
		}
		// the rematch is off; the connection moves to the named host (same port) and logs in there
		OnlineTestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return host.equals(ServerManager.INSTANCE.getHost()) && ServerManager.INSTANCE.isConnected();
			}
		}, 20000);
		// The new host is also stored in the player's games info.
		assertEquals(host, PlayerProfile.instance().getGamesInfo().get("BURACO").getServerHost());
		// the new server put the player in the lobby: going home now sends no quitPlayer
		OnlineTestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// The field is private, so it is read by reflection.
				Field lobby = EndGameActivity.class.getDeclaredField("hasReceivedConnectLobby");
				lobby.setAccessible(true);
				return lobby.getBoolean(scores);
			}
		}, 20000);
		// Only commands sent after this count are searched for quitPlayer.
		int sent = StandIns.gameServer().received(user).size();
		unlock();
		scores.findViewById(R.id.backToHomeButton).performClick();
		OnlineTestSupport.waitForStarted(scores, MainScreenActivity.class, 30000);
		assertFalse(StandIns.gameServer().received(user).subList(sent, StandIns.gameServer().received(user).size()).toString().contains("quitPlayer"));
	}

	/** Plays into a public match, lets the server end it and follows the end screens to the scores screen. */
	private EndGameActivity endOfMatch() throws Exception {
		// Connection callbacks add to this list while the test reads it, hence a copy-on-write
		// list.
		List<String> commands = new CopyOnWriteArrayList<>();
		user = OnlineTestSupport.connectToLobby(commands);
		OnlineTestSupport.playNowUntilMatchQueued(commands);
		final BuracoActivity match = Robolectric.buildActivity(BuracoActivity.class).setup().get();
		// The server event queue must be empty, so the match screen has taken every start event
		// before the server ends the match.
		OnlineTestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ServerManager.INSTANCE.getNumEventsOnQueue() == 0;
			}
		}, 20000);

		StandIns.gameServer().finishMatch(user);
		Intent end = OnlineTestSupport.waitForStarted(match, EndGameRewardActivity.class, 30000);
		EndGameRewardActivity reward = Robolectric.buildActivity(EndGameRewardActivity.class, end).setup().get();
		// "not now": the base reward, then the scores screen
		unlock();
		reward.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent board = OnlineTestSupport.waitForStarted(reward, EndGameActivity.class, 30000);
		EndGameActivity scores = Robolectric.buildActivity(EndGameActivity.class, board).setup().get();
		// The scores screen must open with the connection still up, which the rematch and
		// going-home tests depend on.
		assertTrue(ServerManager.INSTANCE.isConnected());
		return scores;
	}

	private static void unlock() {
		BaseMenuActivity.isRequestedNewWindow = false;
		ViewAnimator.isAnimationPlaying = false;
	}

	private static void awaitDisconnected() throws Exception {
		OnlineTestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !ServerManager.INSTANCE.isConnected();
			}
		}, 10000);
	}
}
