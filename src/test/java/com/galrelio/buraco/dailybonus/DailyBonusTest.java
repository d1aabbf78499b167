package com.galrelio.buraco.dailybonus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.galrelio.buraco.R;
import com.galrelio.buraco.reward.Monetization;
import com.galrelio.menu.MainScreenActivity;
import com.lormeren.currency.WalletManager;
import com.lormeren.currency.WalletType;
import com.lormeren.spiad.SpiadObject;
import com.lormeren.util.DialogMaker;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import standin.StandIns;

/**
 * The daily bonus: the main screen asks the REST stand-in for the current time, credits the bonus
 * of the monetization configuration once the day after the last one has begun, shows it in its
 * dialog, and gives nothing more that day.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyBonusTest {

	@BeforeClass
	public static void startStandIns() {
		StandIns.start();
	}

	private static void settle() throws InterruptedException {
		// This gives a fixed 2 s of looper time (about 1 s of wall clock). The check that follows
		// expects no change, so there is no condition to wait on.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// up to 30 s of wall-clock time: the HTTP work runs on background threads
		for (final long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		// After the condition holds, tasks posted behind the credit still run, such as showing the
		// bonus dialog read afterwards.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/** The last bonus day as a spiad sync brings it back from the server. */
	private static void lastGivenFromServer(String date) throws Exception {
		// A day long past, so the server's current time is on a later day and the bonus is due.
		final JSONObject data = new JSONObject().put("last_given_daily_bonus", date);
		DailyBonusManager.instance().onSpiadDataResponse(
				new SpiadObject(new JSONObject().put("version", 7).put("data", data.toString())), "1");
	}

	@Test
	public void theBonusIsCreditedOnceADayFromTheServerTime() throws Exception {
		// Frame callbacks then run only as the looper's clock is advanced by the idling loops.
		ShadowChoreographer.setPaused(true);
		// The main screen is told not to show its coach mark.
		RuntimeEnvironment.getApplication().getSharedPreferences("COACH_MARK", 0).edit()
				.putBoolean("SHOULD_SHOW_MAIN_MENU_COACH_MARK", false).commit();
		// the application makes the wallet when its first activity is created
		Robolectric.buildActivity(Activity.class).setup();
		// A fresh player id each run, so no last bonus day saved under an earlier id applies.
		DailyBonusManager.instance().setPlayerId("daily-" + System.nanoTime());
		lastGivenFromServer("01/01/2020 00:00:00");
		final int bonus = Monetization.getInstance(RuntimeEnvironment.getApplication()).getDailyBonusValue();
		// This is read before the main screen is opened, since opening it starts the bonus check.
		final int before = WalletManager.instance().getValue(WalletType.COIN);

		final MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
		// The wait is for any change, then the exact amount is checked, so crediting twice also
		// fails.
		idleUntil(() -> WalletManager.instance().getValue(WalletType.COIN) != before);
		assertEquals(before + bonus, WalletManager.instance().getValue(WalletType.COIN));
		assertEquals(main.getString(R.string.dialog_title_daily_bonus), DialogMaker.getTextViewTitle().getText().toString());
		DialogMaker.getDialog().dismiss();

		// the same day again: the next bonus waits for tomorrow
		DailyBonusManager.instance().verifyDailyBonus();
		settle();
		assertEquals(before + bonus, WalletManager.instance().getValue(WalletType.COIN));
	}
}
