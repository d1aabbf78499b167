/*
 * Drives the splash, the four-page walkthrough and the main screen after an app update recorded in
 * preferences: before each test the cached version under currentAppVersionKey is set to 30 and
 * AppUpdateManager checks it again. One test pages through with Next, finishes with Understand and
 * expects the heart-to-ruby bonus added to the coin wallet just once. Another skips twice and
 * expects the splash to stop offering the walkthrough. The last clears or raises the cached
 * version and expects no walkthrough. Preferences, the wallet and the update manager are
 * process-wide, so balances are read as baselines rather than fixed amounts.
 */
package com.galrelio.buraco.walkthrough;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.galrelio.buraco.R;
import com.galrelio.menu.MainScreenActivity;
import com.galrelio.menu.SplashActivity;
import com.galrelio.update.AppUpdateManager;
import com.lormeren.currency.WalletManager;
import com.lormeren.currency.WalletType;
import com.galrelio.buraco.reward.Monetization;

import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class WalkthroughActivityTest {

	@BeforeClass
	public static void startStandIns() {
		StandIns.start();
	}

	private Context context;

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/** An update from a version that had hearts: the cached version is older than the running one. */
	@Before
	public void updatedFromAnOldVersion() {
		ShadowChoreographer.setPaused(true);
		context = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so checkLatestVersion on the next line already sees the
		// cached version.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("currentAppVersionKey", 30).commit();
		AppUpdateManager.INSTANCE.checkLatestVersion(context);
		idle();
	}

	/**
	 * Idles 600 ms so anything the splash schedules on the main looper runs, then returns the
	 * class it started; a splash that started nothing makes getNextStartedActivity return null and
	 * the call fails.
	 */
	private String nextOfSplash() {
		final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		idle();
		return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
	}

	private static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	@Test
	public void afterAnUpdateTheFourPagesLeadToTheMainScreenWithTheBonusOnce() {
		assertTrue(AppUpdateManager.INSTANCE.hasAppBeenUpdated(context));
		assertEquals(WalkthroughActivity.class.getName(), nextOfSplash());

		// The coin balance is taken as a baseline, so the bonus check works whatever earlier tests
		// left in the wallet.
		final int coins = WalletManager.instance().getValue(WalletType.COIN);
		final WalkthroughActivity walkthrough = Robolectric.buildActivity(WalkthroughActivity.class).setup().get();
		idle();
		final ViewPager pager = walkthrough.findViewById(R.id.viewPager);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(View.VISIBLE, walkthrough.findViewById(R.id.buttonNotNow).getVisibility());
		assertEquals(View.GONE, walkthrough.findViewById(R.id.buttonUnderstand).getVisibility());
		// Each Next moves one page: pages 1, 2 and 3 in turn, ending on the last of the four pages
		// at index 3.
		for (int page = 1; page < 4; page++) {
			tap(walkthrough, R.id.buttonNext);
			assertEquals(page, pager.getCurrentItem());
		}
		assertEquals(View.GONE, walkthrough.findViewById(R.id.buttonNext).getVisibility());
		assertEquals(View.VISIBLE, walkthrough.findViewById(R.id.buttonUnderstand).getVisibility());
		tap(walkthrough, R.id.buttonUnderstand);
		assertTrue(walkthrough.isFinishing());
		assertEquals(MainScreenActivity.class.getName(), shadowOf(walkthrough).getNextStartedActivity().getComponent().getClassName());
		final int bonus = Monetization.getInstance(context).getHeartsToRubiesBonusRewardValue();
		assertTrue(bonus > 0);
		assertEquals(coins + bonus, WalletManager.instance().getValue(WalletType.COIN));

		// seen: the splash goes straight to the main screen, and no second bonus is given
		assertEquals(MainScreenActivity.class.getName(), nextOfSplash());
		// A walkthrough opened directly after being seen and left with Not now must not pay the
		// bonus again.
		final WalkthroughActivity again = Robolectric.buildActivity(WalkthroughActivity.class).setup().get();
		idle();
		tap(again, R.id.buttonNotNow);
		assertEquals(coins + bonus, WalletManager.instance().getValue(WalletType.COIN));
	}

	@Test
	public void skippingTwiceStopsIt() {
		// Pass 0 leaves with Not now and pass 1 with back; both must reach the main screen, and
		// the splash still offers the walkthrough on pass 1, so only the second skip turns
		// shouldOpenThisActivity false.
		for (int skip = 0; skip < 2; skip++) {
			assertEquals(WalkthroughActivity.class.getName(), nextOfSplash());
			final WalkthroughActivity walkthrough = Robolectric.buildActivity(WalkthroughActivity.class).setup().get();
			idle();
			if (skip == 0) {
				tap(walkthrough, R.id.buttonNotNow);
			} else {
				walkthrough.onBackPressed();
				idle();
			}
			assertTrue(walkthrough.isFinishing());
			final Intent next = shadowOf(walkthrough).getNextStartedActivity();
			assertEquals(MainScreenActivity.class.getName(), next.getComponent().getClassName());
		}
		assertFalse(WalkthroughActivity.shouldOpenThisActivity(context));
		assertEquals(MainScreenActivity.class.getName(), nextOfSplash());
	}

	@Test
	public void aFreshInstallOrAnUpdateFromANewerVersionShowsNoWalkthrough() {
		// Cleared preferences leave no cached version, which the manager does not count as an
		// update.
		PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
		AppUpdateManager.INSTANCE.checkLatestVersion(context);
		assertFalse(AppUpdateManager.INSTANCE.hasAppBeenUpdated(context));
		assertEquals(MainScreenActivity.class.getName(), nextOfSplash());
		// With 100 cached, hasAppBeenUpdated is true, yet the splash still goes to the main
		// screen.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("currentAppVersionKey", 100).commit();
		AppUpdateManager.INSTANCE.checkLatestVersion(context);
		assertTrue(AppUpdateManager.INSTANCE.hasAppBeenUpdated(context));
		assertEquals(MainScreenActivity.class.getName(), nextOfSplash());
	}
}
