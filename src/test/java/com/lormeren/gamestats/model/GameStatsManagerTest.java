/*
 * Checks the round trip of GameStatsManager's stored stats: there is no data before a save, load
 * returns the saved map afterwards, and there is no data again after clear.
 */
package com.lormeren.gamestats.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameStatsManagerTest
{
	@Test
	public void savedStatsComeBackUntilCleared()
	{
		final Context context = RuntimeEnvironment.getApplication();
		// With nothing saved, hasData is false and load gives null rather than an empty map.
		assertFalse(GameStatsManager.hasData(context));
		assertNull(GameStatsManager.load(context));

		final HashMap<String, Integer> hands = new HashMap<String, Integer>();
		hands.put("won", 3);
		GameStatsManager.save(context, hands);

		assertTrue(GameStatsManager.hasData(context));
		assertEquals(hands, GameStatsManager.load(context));

		// Only hasData is checked after clear, not load.
		GameStatsManager.clear(context);
		assertFalse(GameStatsManager.hasData(context));
	}
}
