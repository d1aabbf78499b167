/*
 * Tests how AppUpdateManager reacts to the versioning reply, which is saved in default
 * SharedPreferences under latestAppVersionKey. The reply from the StandIns server means no update
 * is needed. When the request fails, a saved reply naming a newer version makes SPNewGameActivity
 * show the update dialog. check starts a request and polls until AppVersionRequest.fetcher is null
 * and isLatestSPVersion matches the expected value. The manager keeps the versions it knows for
 * the whole JVM, so the @After method removes the saved reply and asks the server again.
 */
package com.galrelio.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.galrelio.buraco.BackendHost;
import com.galrelio.buraco.R;
import com.galrelio.menu.BaseMenuActivity;
import com.galrelio.singleplayer.SPNewGameActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateManagerTest {

	/**
	 * Preference key holding the last versioning reply as JSON text.
	 */
	private static final String LATEST = "latestAppVersionKey";

	@BeforeClass
	public static void startStandIns() {
		StandIns.start();
	}

	private static void idle() {
		// 1.5 s of simulated time lets the new screen's posted version check and dialog run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
	}

	/** Asks the versioning back end and waits until its answer is handled as expected. */
	private static void check(Context context, boolean latest) throws InterruptedException {
		AppUpdateManager.INSTANCE.checkLatestVersion(context);
		// Up to 100 rounds of a 50 ms real sleep plus a main-looper idle, about 5 s in all; the
		// loop ends early once fetcher is null and the answer matches.
		for (int i = 0; i < 100 && (AppVersionRequest.fetcher != null || AppUpdateManager.INSTANCE.isLatestSPVersion(context) != latest); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(latest, AppUpdateManager.INSTANCE.isLatestSPVersion(context));
	}

	/** A failed request falls back on the last saved reply: here one naming a newer version. */
	private static void newerVersionKnown(Context context, boolean obligatory) throws Exception {
		// Version 163 is above the 162 in the server's reply, so both single-player and
		// multiplayer count as outdated; obligatory sets both Required flags.
		final JSONObject saved = new JSONObject().put("callStatus", new JSONObject().put("status", "SUCCESS_WITH_CONTENT"))
				.put("currentSingleplayerVersion", "163").put("currentSingleplayerVersionRequired", obligatory)
				.put("currentMultiplayerVersion", "163").put("currentMultiplayerVersionRequired", obligatory);
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(LATEST, saved.toString()).commit();
		final String backend = System.getProperty(BackendHost.SETTING);
		// Redirects the back end so the request fails and the saved reply is used; the finally
		// block restores the host even when check fails.
		System.setProperty(BackendHost.SETTING, "http://localhost:1/");
		try {
			check(context, false);
		} finally {
			System.setProperty(BackendHost.SETTING, backend);
		}
	}

	/** The versions known stay in the manager for the next tests of this JVM: ask the stand-in again. */
	@After
	public void askTheStandInAgain() throws Exception {
		// Removing the saved reply first makes the next answer come from the server, not from the
		// newer saved reply.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().remove(LATEST).commit();
		check(RuntimeEnvironment.getApplication(), true);
	}

	private static SPNewGameActivity newGame() {
		// Reset because the flag is static and persists between screens and tests.
		BaseMenuActivity.isRequestedNewWindow = false;
		final SPNewGameActivity newGame = Robolectric.buildActivity(SPNewGameActivity.class).setup().get();
		idle();
		return newGame;
	}

	private static Dialog updateDialog(Context context) {
		final Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		// Offered and obligatory updates both use the obligatory_update title, so this check holds
		// in both tests that use it.
		assertEquals(context.getString(R.string.obligatory_update), ((TextView) dialog.findViewById(R.id.textViewTitle)).getText().toString());
		return dialog;
	}

	@Test
	public void theVersioningReplyOfTheStandInIsKeptAndNeedsNoUpdate() throws Exception {
		ShadowChoreographer.setPaused(true);
		final Context context = RuntimeEnvironment.getApplication();
		check(context, true);
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// The stored reply is the server's own, naming version 162.
		assertEquals("162", new JSONObject(preferences.getString(LATEST, "{}")).getString("currentSingleplayerVersion"));
		assertTrue(AppUpdateManager.INSTANCE.isLatestSPVersion(context));
		assertTrue(AppUpdateManager.INSTANCE.isLatestMPVersion(context));
		assertFalse(AppUpdateManager.INSTANCE.isSPUpdateObligatory());
		final SPNewGameActivity newGame = newGame();
		final Dialog latest = ShadowDialog.getLatestDialog();
		// Either no dialog was ever shown, or the latest one is closed.
		assertTrue(latest == null || !latest.isShowing());
		assertFalse(newGame.isFinishing());
	}

	@Test
	public void aNewerVersionIsOfferedAndCanBeDeclined() throws Exception {
		ShadowChoreographer.setPaused(true);
		final Context context = RuntimeEnvironment.getApplication();
		newerVersionKnown(context, false);
		assertFalse(AppUpdateManager.INSTANCE.isLatestSPVersion(context));
		final SPNewGameActivity newGame = newGame();
		final Dialog dialog = updateDialog(context);
		// update leads to the store page of the game
		dialog.findViewById(R.id.textViewButtonLarge1).performClick();
		idle();
		final Intent store = shadowOf(newGame).getNextStartedActivity();
		assertEquals("market://details?id=com.lormeren.buracoiap", store.getDataString());
		// not now: the player stays and may play
		final SPNewGameActivity again = newGame();
		updateDialog(context).findViewById(R.id.textViewButtonLarge2).performClick();
		idle();
		assertFalse(again.isFinishing());
	}

	@Test
	public void anObligatoryUpdateThatIsDeclinedLeavesTheNewGameScreen() throws Exception {
		ShadowChoreographer.setPaused(true);
		final Context context = RuntimeEnvironment.getApplication();
		newerVersionKnown(context, true);
		assertTrue(AppUpdateManager.INSTANCE.isSPUpdateObligatory());
		final SPNewGameActivity newGame = newGame();
		assertTrue(AppUpdateManager.INSTANCE.isSPUpdateObligatory());
		updateDialog(context).findViewById(R.id.textViewButtonLarge2).performClick();
		// Two idles give the decline and the finish it leads to time to run.
		idle();
		idle();
		// With an obligatory update, declining closes the new-game screen, unlike the optional
		// case.
		assertTrue(newGame.isFinishing());
	}
}
