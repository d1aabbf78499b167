package com.galrelio.installationStat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.galrelio.buraco.BackendHost;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class InstallationStatManagerTest {

	/**
	 * Nothing normally listens on port 1, so every request to it fails quickly.
	 */
	private static final String UNREACHABLE = "http://localhost:1/";

	/** The application starts with the back ends out of reach. */
	@BeforeClass
	public static void backEndsDown() {
		// Set before the application starts, so the startup attempt is made against the
		// unreachable host.
		System.setProperty(BackendHost.SETTING, UNREACHABLE);
	}

	@Test
	public void theStartSendsItUntilAcceptedAndThenNoMore() throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		// the application's start kept the install date and tried once, in vain
		await(() -> prefs.getInt("instRetryKey", 0) == 1);
		assertFalse(prefs.getBoolean("instSentKey", false));
		final long date = prefs.getLong("instDateKey", -1);
		assertTrue(date > 0);

		// the next start, as createInstances runs it, reaches the REST stand-in, which accepts it
		StandIns.start();
		// A second startup call, which runs the way createInstances runs it, now that the servers
		// are reachable.
		InstallationStatManager.INSTANCE.registerAppStartup(context);
		await(() -> prefs.getBoolean("instSentKey", false));
		// The install date is kept from the first start and not rewritten.
		assertEquals(date, prefs.getLong("instDateKey", -1));

		// sent: a later start sends nothing (an attempt would fail and count a retry)
		System.setProperty(BackendHost.SETTING, UNREACHABLE);
		InstallationStatManager.INSTANCE.registerAppStartup(context);
		final CountDownLatch queued = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks one at a time in order, so once this task has run, anything
		// the startup queued before it has finished.
		AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
		assertTrue(queued.await(30, TimeUnit.SECONDS));
		assertEquals(1, prefs.getInt("instRetryKey", 0));
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls every 50 ms and fails after 30 s.
		final long deadline = System.currentTimeMillis() + 30_000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(50);
		}
	}
}
