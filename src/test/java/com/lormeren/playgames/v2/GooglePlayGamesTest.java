/*
 * Checks MainScreenActivity's Play Games wiring. The leaderboards and achievements buttons start
 * the matching Play Games screens. An achievement unlock is sent at once while the client is
 * connected, and held until the activity is back in the foreground otherwise. StandIns.start()
 * runs once before the class's tests. Whether an unlock was sent is read from Robolectric's log
 * under the Games tag, matched by exact message.
 */
package com.lormeren.playgames.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galrelio.buraco.R;
import com.galrelio.menu.BaseMenuActivity;
import com.galrelio.menu.MainScreenActivity;
import com.lormeren.google_play_games.achievements.AchievementsManager;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayGamesTest {

	@BeforeClass
	public static void startStandIns() {
		StandIns.start();
	}

	/**
	 * Advances the main looper by 600 ms, running posted work and delayed work that falls due by
	 * then.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	private static ActivityController<MainScreenActivity> mainScreen() {
		// Frame callbacks stay paused during idling, and the static isRequestedNewWindow is reset
		// before each new activity.
		ShadowChoreographer.setPaused(true);
		BaseMenuActivity.isRequestedNewWindow = false;
		final ActivityController<MainScreenActivity> main = Robolectric.buildActivity(MainScreenActivity.class).setup();
		idle();
		// Clears activities started during setup, so that getNextStartedActivity later returns the
		// one started by the click.
		shadowOf(main.get()).clearNextStartedActivities();
		return main;
	}

	/** The action of the screen a tap on this button of the main screen starts. */
	private static String startedBy(int buttonId) {
		final MainScreenActivity main = mainScreen().get();
		main.findViewById(buttonId).performClick();
		idle();
		// If the click started nothing, getNextStartedActivity returns null and this line throws a
		// NullPointerException.
		return shadowOf(main).getNextStartedActivity().getAction();
	}

	/** Whether the Play Games stand-in logged this call. */
	private static boolean sent(String call) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Games")) {
			// Exact match: an unlock message is "unlock " followed by the achievement's id string.
			if (item.msg.equals(call)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void leaderboardsButtonStartsPlayGamesLeaderboards() {
		assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", startedBy(R.id.buttonLeaderboards));
	}

	@Test
	public void achievementsButtonStartsPlayGamesAchievements() {
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", startedBy(R.id.buttonAchievements));
	}

	@Test
	public void achievementWonWhileInTheBackgroundIsSentWhenTheClientConnectsAgain() {
		final ActivityController<MainScreenActivity> main = mainScreen();
		main.pause().stop();
		// This is longer than idle(), giving the work that follows stop time to run before
		// isConnected is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500)); // the app goes to the background: disconnected
		assertFalse(GooglePlayGames.instance().isConnected());
		final AchievementsManager achievements = new AchievementsManager(main.get());
		final String unlock = "unlock " + main.get().getString(R.string.achievement_first_victory);
		// Unlocked while disconnected; unlockStoredAchievements must not send it yet, which the
		// next assertion checks.
		achievements.unlockFirstVictory(false, true);
		achievements.unlockStoredAchievements();
		assertFalse(sent(unlock));

		main.restart().resume(); // back to the foreground: the client connects and sends the cache
		idle();
		assertTrue(GooglePlayGames.instance().isConnected());
		assertTrue(sent(unlock));
	}

	@Test
	public void achievementWonWhileConnectedIsSentAtOnce() {
		final MainScreenActivity main = mainScreen().get();
		assertTrue(GooglePlayGames.instance().isConnected());
		final AchievementsManager achievements = new AchievementsManager(main);
		achievements.unlockFirstVictory(false, true);
		achievements.unlockStoredAchievements();
		assertTrue(sent("unlock " + main.getString(R.string.achievement_first_victory)));
	}
}
