package com.galrelio.onlineservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.galrelio.buraco.BackendHost;
import com.galrelio.buraco.R;
import com.galrelio.menu.MainScreenActivity;
import com.galrelio.multiplayer.OnlineTestSupport;

import java.time.Duration;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import standin.StandIns;

/** Players-online count of the main screen: from the portal stand-in, and its fallback. */
@RunWith(RobolectricTestRunner.class)
public class GalrelioOnlineServiceTest {

	@BeforeClass
	public static void startStandIns() {
		StandIns.start();
	}

	@After
	public void restoreBackend() {
		System.setProperty(BackendHost.SETTING, "http://localhost:" + StandIns.rest().port() + "/");
	}

	@Test
	public void failedCountLeavesTheEstimateAndTheNextScreenAsksAgain() throws Exception {
		ShadowChoreographer.setPaused(true);
		// the portal cannot be reached: nothing is shown, the service falls back to its estimate
		System.setProperty(BackendHost.SETTING, "http://localhost:1/");
		final MainScreenActivity offline = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
		// Ten rounds of 100 ms looper time plus 100 ms sleep give the failing request about a
		// second to come back.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		assertEquals("", ((TextView) offline.findViewById(R.id.numPlayerOnlineText)).getText().toString());
		final int estimate = Integer.parseInt(GalrelioOnlineService.INSTANCE.getTotalOnline());
		// The fallback estimate lies in [500, 7000); the message shows the value when it falls
		// outside.
		assertTrue(String.valueOf(estimate), estimate >= 500 && estimate < 7000);

		// the portal answers again: a failure started no one-minute pause, so the next main screen
		// shows the portal's count (one guest logged in)
		restoreBackend();
		OnlineTestSupport.loginGuest();
		final MainScreenActivity online = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
		final TextView count = (TextView) online.findViewById(R.id.numPlayerOnlineText);
		OnlineTestSupport.waitFor(() -> count.getText().length() > 0, 30000);
		// With the one guest logged in, the portal reports 1, shown as "1 " followed by the
		// players-online text.
		assertEquals("1 " + online.getString(R.string.players_online), count.getText().toString());
		assertEquals("1", GalrelioOnlineService.INSTANCE.getTotalOnline());
	}
}
