/*
 * Robolectric tests that start the app the way a launcher would and check the main screen it
 * reaches. startFromLauncher resolves the package's launch intent and builds SplashActivity from
 * it. It takes the intent the splash started and builds MainScreenActivity from that intent. It
 * then moves the looper clock so delayed work runs before the checks. StandIns.start runs once per
 * class, before any test.
 */
package com.galrelio.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galrelio.buraco.R;
import com.lormeren.currency.WalletManager;
import com.lormeren.currency.WalletType;

import java.time.Duration;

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
public class MainScreenStartTest {

	@BeforeClass
	public static void startStandIns() {
		StandIns.start();
	}

	private static Activity startFromLauncher() throws Exception {
		// Frames are paused, so frame callbacks run only when the idleFor calls below move the
		// looper clock.
		ShadowChoreographer.setPaused(true);
		final Application app = RuntimeEnvironment.getApplication();
		final Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The manifest's launch intent must point at SplashActivity; the rest of the path depends
		// on it.
		assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
		final Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		// The splash finishes during setup. The main screen is reached only through the intent the
		// splash started.
		assertTrue(splash.isFinishing());
		final Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainScreenActivity.class.getName(), next.getComponent().getClassName());
		// The main screen is built from the splash's own intent, so any extras the splash set
		// reach it.
		final Activity main = Robolectric.buildActivity(MainScreenActivity.class, next).setup().get();
		// Two seconds of looper time let posted and delayed work, such as wallet counters and
		// coach marks, run before the assertions.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return main;
	}

	@Test
	public void launcherLandsOnTheMainScreenWithItsButtonsAndWallet() throws Exception {
		final Activity main = startFromLauncher();

		for (int id : new int[] { R.id.buttonSinglePlayer, R.id.buttonMultiplayer, R.id.buttonCreateRoom, R.id.buttonOptions,
				R.id.buttonGameStats, R.id.buttonLeaderboards, R.id.buttonAchievements }) {
			assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
		}
		// Each counter shows its wallet value as a plain decimal string, e.g. 250 shows as "250".
		assertEquals(String.valueOf(WalletManager.instance().getValue(WalletType.COIN)),
				((TextView) main.findViewById(R.id.textViewValueCoins)).getText().toString());
		assertEquals(String.valueOf(WalletManager.instance().getValue(WalletType.RUBY)),
				((TextView) main.findViewById(R.id.textViewValueRubies)).getText().toString());
		assertTrue(StandIns.adjustTracked(main.getString(R.string.adjusttracker_home_view)));
	}

	@Test
	public void backAsksBeforeLeavingAndLeavesOnConfirm() throws Exception {
		final Activity main = startFromLauncher();
		main.onBackPressed(); // the first-run coach mark goes first, if shown
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// If no dialog is showing, the first back press went to the coach mark, so a second press
		// is needed to reach the leave dialog. If the leave dialog is already showing, the second
		// press is skipped.
		if (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()) {
			main.onBackPressed();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		final Dialog leave = ShadowDialog.getLatestDialog();
		assertNotNull(leave);
		assertTrue(leave.isShowing());
		// Showing the dialog alone must not finish the activity; only confirming it does.
		assertFalse(main.isFinishing());

		leave.findViewById(R.id.textViewButton).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(main.isFinishing());
	}
}
