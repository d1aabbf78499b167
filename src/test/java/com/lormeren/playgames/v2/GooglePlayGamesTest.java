package com.lormeren.playgames.v2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayGamesTest {

	@BeforeClass
	public static void startStandIns() {
		StandIns.start();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/** The offline cache as stored (the manager is made once per process, with its own preferences). */
	private static String pending(Context context) {
		return cache().getString("pending_objects_key", "");
	}

	private static android.content.SharedPreferences cache() {
		try {
			final java.lang.reflect.Field cache = GooglePlayGames.class.getDeclaredField("cacheManager");
			cache.setAccessible(true);
			final java.lang.reflect.Field prefs = GPGCacheManager.class.getDeclaredField("prefs");
			prefs.setAccessible(true);
			return (android.content.SharedPreferences) prefs.get(cache.get(GooglePlayGames.instance()));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void leaderboardsAndAchievementsAskForTheSignInThatTheStandInRefuses() {
		ShadowChoreographer.setPaused(true);
		BaseMenuActivity.isRequestedNewWindow = false;
		final MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
		idle();
		GooglePlayGames.instance().signOutGooglePlayGames(false);
		assertTrue(GooglePlayGames.instance().playerExplicitySignedOut());
		shadowOf(main).clearNextStartedActivities();

		main.findViewById(R.id.buttonLeaderboards).performClick();
		idle();
		// the button clears the sign-out and tries to connect; the sign-in is refused, so no board shows
		assertFalse(GooglePlayGames.instance().playerExplicitySignedOut());
		assertFalse(GooglePlayGames.instance().isConnected());
		assertNull(shadowOf(main).getNextStartedActivity());

		BaseMenuActivity.isRequestedNewWindow = false;
		main.findViewById(R.id.buttonAchievements).performClick();
		idle();
		assertFalse(GooglePlayGames.instance().isConnected());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void achievementsOfTheGameWaitInTheOfflineCache() {
		ShadowChoreographer.setPaused(true);
		final Context context = RuntimeEnvironment.getApplication();
		final AchievementsManager achievements = new AchievementsManager(context);
		final String firstVictory = context.getString(R.string.achievement_first_victory);
		final String flash = context.getString(R.string.achievement_the_flash);
		cache().edit().remove("pending_objects_key").commit();
		if (GooglePlayGames.instance().playerExplicitySignedOut()) {
			GooglePlayGames.instance().signInGooglePlayGames();
		}

		achievements.unlockFirstVictory(true, false);
		assertFalse(pending(context).contains(firstVictory));
		achievements.unlockFirstVictory(true, true);
		assertTrue(pending(context), pending(context).contains(firstVictory));

		// unlocked during a hand: kept until the stored ones are unlocked
		achievements.unlockTheFlash(false, 0);
		assertFalse(pending(context).contains(flash));
		achievements.unlockStoredAchievements();
		assertTrue(pending(context).contains(flash));

		// a player who signed out has nothing sent nor cached
		GooglePlayGames.instance().signOutGooglePlayGames(false);
		final String before = pending(context);
		achievements.unlockPotOfGold(true, 1, 1, 1);
		assertTrue(before.equals(pending(context)));
		GooglePlayGames.instance().signInGooglePlayGames();
	}
}
