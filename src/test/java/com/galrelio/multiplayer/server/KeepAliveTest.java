/*
 * Connects a user to the lobby on the StandIns game server and uses the paused main looper as the
 * clock for the keep-alive ping. After 28 s of simulated silence, no ping has reached the server.
 * After 3 s more, one must arrive within 10 s of real polling. tearDown quits and disconnects so
 * that the connection does not leak into other tests.
 */
package com.galrelio.multiplayer.server;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galrelio.multiplayer.OnlineTestSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandIns;

/** The keep-alive ping goes out at the interval the server's configParameters names (30 s, not the 60 s default). */
@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {

	@BeforeClass
	public static void startStandIns() {
		StandIns.start();
	}

	@After
	public void tearDown() {
		OnlineTestSupport.quitAndDisconnect();
	}

	@Test
	public void pingIsSentAfterTheServersIntervalOfSilence() throws Exception {
		ShadowChoreographer.setPaused(true);
		List<String> commands = new CopyOnWriteArrayList<>();
		final String user = OnlineTestSupport.connectToLobby(commands);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(28));
		// A real sleep gives any write started during idling time to reach the server before its
		// log is read.
		Thread.sleep(300);
		assertFalse(StandIns.gameServer().received(user).toString().contains("ping"));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		OnlineTestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return StandIns.gameServer().received(user).contains("ping ");
			}
		}, 10000);
	}
}
