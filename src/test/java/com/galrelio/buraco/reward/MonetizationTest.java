package com.galrelio.buraco.reward;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.galrelio.buraco.reward.model.RewardItem;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

/**
 * The monetization configuration: fetched from the REST stand-in, kept in its preferences and
 * given out by the getters the store, daily bonus, end of match and match fee read.
 */
@RunWith(RobolectricTestRunner.class)
public class MonetizationTest {

	@BeforeClass
	public static void startStandIns() {
		StandIns.start();
	}

	@Test
	public void theServerConfigurationIsSavedAndUsed() throws Exception {
		final Monetization monetization = Monetization.getInstance(RuntimeEnvironment.getApplication());
		// the singleton keeps the context of the application it was made in (an earlier test's)
		final Field appContext = Monetization.class.getDeclaredField("appContext");
		appContext.setAccessible(true);
		final SharedPreferences prefs = ((Context) appContext.get(monetization))
				.getSharedPreferences("monetization_prefs_key", Context.MODE_PRIVATE);
		// The preferences are cleared so the wait below can only end after this fetch has written
		// them again.
		prefs.edit().clear().commit();

		monetization.loadMonetizationDataFromServer();
		// Polls for up to 30 seconds. Each pass advances the main looper by 100 ms so posted
		// callbacks run, and sleeps 20 ms of real time for the network work. If the key never
		// appears, the loop just ends and the assertions fail.
		for (final long end = System.currentTimeMillis() + 30000; !prefs.contains("default_match_spend_mp") && System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}

		// the stand-in's MOBILE_MONETIZATION params, saved under the game's keys
		assertEquals(60, prefs.getInt("default_daily_bonus", -1));
		assertEquals(20, prefs.getInt("default_see_video_reward", -1));
		assertEquals(50, prefs.getInt("default_match_spend_mp", -1));
		assertEquals(60, monetization.getDailyBonusValue());
		assertEquals(20, monetization.getRewardedVideoValue());
		assertEquals(30, monetization.getVictoryRewardValue(RewardItem.MatchType.SINGLE_PLAYER));
		assertEquals(10, monetization.getTiedMatchRewardValue(RewardItem.MatchType.SINGLE_PLAYER));
		assertEquals(10, monetization.getDefeatRewardValue(RewardItem.MatchType.MULTI_PLAYER));
		assertEquals(30, monetization.getMatchSpendValue(RewardItem.MatchType.SINGLE_PLAYER));
		// The single-player and multiplayer fees differ, 30 against 50, so each match type reads
		// its own value.
		assertEquals(50, monetization.getMatchSpendValue(RewardItem.MatchType.MULTI_PLAYER));
	}
}
