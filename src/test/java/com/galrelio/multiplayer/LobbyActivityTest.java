/*
 * One long online scenario in the lobby. It connects to the lobby, marks the multiplayer coach
 * mark as shown and sets the static buracoType before building LobbyActivity. It then opens the
 * ranking page, then the tutorial on the first play now. A second play now sends playNow, cancel
 * sends cancelPlayNow, and a third press reaches the match screen. awaitReceived checks what
 * StandIns' game server got from this user, and tearDown quits and disconnects.
 */
package com.galrelio.multiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galrelio.animation.ViewAnimator;
import com.galrelio.buraco.BuracoActivity;
import com.galrelio.buraco.reward.model.RewardItem;
import com.galrelio.buraco.tutorial.BuracoFeatureToggle;
import com.galrelio.buraco.tutorial.BuracoTutorialActivity;
import com.galrelio.menu.BaseMenuActivity;
import com.galrelio.multiplayer.server.ServerManager;
import com.galrelio.ranking.WebRankingActivity;
import com.lormeren.buraco.model.BuracoType;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandIns;

/** Play now, cancel, connectMatch into the match screen, and the lobby's ranking page and tutorial. */
@RunWith(RobolectricTestRunner.class)
public class LobbyActivityTest {

	/**
	 * Kept so the test can pause and resume the lobby after the tutorial result.
	 */
	private ActivityController<LobbyActivity> controller;

	@BeforeClass
	public static void startStandIns() {
		StandIns.start();
	}

	@After
	public void tearDown() {
		OnlineTestSupport.quitAndDisconnect();
	}

	@Test
	public void rankingTutorialCancelAndPlayNowIntoTheMatch() throws Exception {
		ShadowChoreographer.setPaused(true);
		final Context context = RuntimeEnvironment.getApplication();
		// The recorder callback adds commands on the connection's threads while the test thread
		// reads them.
		final List<String> commands = new CopyOnWriteArrayList<>();
		// The returned user is the platform user id, a dot, then the platform, which is how the
		// game server names this client.
		final String user = OnlineTestSupport.connectToLobby(commands);
		ServerManager.INSTANCE.setCurrentRoomName("Lobby");
		BuracoFeatureToggle.registerCouchMarkShown(context, RewardItem.MatchType.MULTI_PLAYER);
		// A static field, set before the lobby is built.
		LobbyActivity.buracoType = BuracoType.BURACO;

		controller = Robolectric.buildActivity(LobbyActivity.class).setup();
		final LobbyActivity lobby = controller.get();
		ViewAnimator.isAnimationPlaying = false;
		BaseMenuActivity.isRequestedNewWindow = false;

		// the ranking page of the game type
		lobby.onClickLeaderBoardsButton(null);
		Intent ranking = shadowOf(lobby).getNextStartedActivity();
		assertEquals(WebRankingActivity.class.getName(), ranking.getComponent().getClassName());
		// The ranking intent names the game type in its gameName extra.
		assertEquals("BURACO", ranking.getStringExtra("gameName"));

		// the first play now shows the tutorial; back from it, play now goes to the server
		lobby.onClickTwoPlayersButton(null);
		Intent tutorial = OnlineTestSupport.waitForStarted(lobby, 10000);
		assertEquals(BuracoTutorialActivity.class.getName(), tutorial.getComponent().getClassName());
		shadowOf(lobby).receiveResult(tutorial, Activity.RESULT_OK, null);
		// The lobby gets the tutorial's result and then passes through pause and resume. After
		// that, playNow is expected at the server.
		controller.pause().resume();
		awaitReceived(user, "playNow");
		// The payload sent with playNow asks for a two-player table.
		assertTrue(StandIns.gameServer().received(user).toString().contains("\"numPlayers\":2"));

		// cancel leaves the wait before the table fills
		lobby.onClickCancelButton(null);
		awaitReceived(user, "cancelPlayNow");

		// play now again: connectMatch opens the match screen
		BaseMenuActivity.isRequestedNewWindow = false;
		lobby.onClickTwoPlayersButton(null);
		Intent match = OnlineTestSupport.waitForStarted(lobby, 20000);
		assertEquals(BuracoActivity.class.getName(), match.getComponent().getClassName());
		assertTrue(ServerManager.INSTANCE.getCurrentRoomName().length() > 0);
	}

	/**
	 * Each received line starts with the command name and a space. So "playNow " does not match a
	 * line that starts "cancelPlayNow ".
	 */
	private static void awaitReceived(final String user, final String command) throws Exception {
		OnlineTestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (String line : StandIns.gameServer().received(user)) {
					if (line.startsWith(command + " ")) {
						return true;
					}
				}
				return false;
			}
		}, 15000);
	}
}
