/*
 * Opens the lobby after a guest login with frame callbacks paused, runs five seconds of looper
 * clock, and checks that the lobby neither finishes nor starts another activity. It then clears
 * two static flags and taps the leaderboards button, expecting the web ranking screen to start
 * next. After each test, tearDown quits and disconnects.
 */
package com.galrelio.buraco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galrelio.animation.ViewAnimator;
import com.galrelio.menu.BaseMenuActivity;
import com.galrelio.multiplayer.LobbyActivity;
import com.galrelio.multiplayer.OnlineTestSupport;
import com.galrelio.ranking.WebRankingActivity;
import com.lormeren.buraco.model.BuracoType;

import java.time.Duration;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import standin.StandIns;

/**
 * The interstitial asked for on lobby entry, with the ads stand-in (no fill): nothing covers the
 * lobby, which stays and answers taps.
 */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

	@BeforeClass
	public static void startStandIns() {
		StandIns.start();
	}

	@After
	public void tearDown() {
		OnlineTestSupport.quitAndDisconnect();
	}

	@Test
	public void withNoInterstitialTheLobbyStaysAndAnswers() throws Exception {
		// With the choreographer paused, frame callbacks run only when idleFor advances the looper
		// clock.
		ShadowChoreographer.setPaused(true);
		OnlineTestSupport.loginGuest();
		// setup() runs onCreate, so this static field must hold the game type before the activity
		// is built.
		LobbyActivity.buracoType = BuracoType.BURACO;

		final LobbyActivity lobby = Robolectric.buildActivity(LobbyActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertFalse(lobby.isFinishing());
		// getNextStartedActivity takes the next queued intent off the queue, so null here means
		// nothing has been started yet.
		assertNull(shadowOf(lobby).getNextStartedActivity());

		// These static fields outlive any activity, so they are cleared before the click.
		ViewAnimator.isAnimationPlaying = false;
		BaseMenuActivity.isRequestedNewWindow = false;
		lobby.findViewById(R.id.buttonLeaderboards).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		// The null check above shows that this intent is the first start since the lobby opened.
		assertEquals(WebRankingActivity.class.getName(), shadowOf(lobby).getNextStartedActivity().getComponent().getClassName());
	}
}
