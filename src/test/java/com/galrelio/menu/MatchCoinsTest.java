/*
 * The tests build a MainScreenActivity host with paused frames and set the wallet balances
 * directly. They then drive either showHasNoCoins with the host's result handling, or
 * walletPayMatch. WalletManager.instance() is one process-wide wallet, so each test sets every
 * balance it checks instead of relying on earlier tests. Store content arrives from HTTP work on
 * background threads, so waits mix simulated looper time with real sleeps.
 */
package com.galrelio.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.galrelio.animation.ViewAnimator;
import com.galrelio.billing.MiniStoreActivity;
import com.galrelio.buraco.R;
import com.galrelio.buraco.reward.Monetization;
import com.galrelio.buraco.reward.model.RewardItem;
import com.lormeren.currency.WalletManager;
import com.lormeren.currency.WalletType;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import standin.StandIns;

/**
 * Coins for a match: the mini store opens when coins are short and returns to the match start
 * only once they suffice; the match fee of the monetization configuration is paid only from a
 * wallet that holds it.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchCoinsTest {

	@BeforeClass
	public static void startStandIns() {
		StandIns.start();
	}

	/**
	 * Steps the looper by 100 ms and sleeps 20 ms of real time so background replies can post to
	 * the main thread. After 30 s it stops quietly and the caller's assertions report the failure.
	 * The final 600 ms runs trailing posts, so idleUntil(() -> true) is just a 600 ms idle.
	 */
	private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// up to 30 s of wall-clock time: the HTTP work runs on background threads
		for (final long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	private static void setWallet(WalletType type, int value) {
		// Moves the balance by the difference. For example, holding 35 coins with a target of 10
		// applies -25.
		WalletManager.instance().apply(type, value - WalletManager.instance().getValue(type));
	}

	private static int coins() {
		return WalletManager.instance().getValue(WalletType.COIN);
	}

	/** Asks the host for the match, and opens the mini store it starts. */
	private static MiniStoreActivity openMiniStore(MainScreenActivity host, Runnable matchStart) throws InterruptedException {
		// Both static flags are cleared so state from the host's setup or an earlier round does
		// not carry into this request.
		BaseMenuActivity.isRequestedNewWindow = false;
		ViewAnimator.isAnimationPlaying = false;
		// Cleared so that the next started activity read below is the one this request starts.
		shadowOf(host).clearNextStartedActivities();
		host.showHasNoCoins(matchStart, RewardItem.MatchType.SINGLE_PLAYER);
		final ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(MiniStoreActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(BaseMenuActivity.REQUEST_CODE_GAIN_COINS_STORE, started.requestCode);
		final MiniStoreActivity mini = Robolectric.buildActivity(MiniStoreActivity.class, started.intent).setup().get();
		// The grid gets its adapter once the store content has loaded, so the clicks below wait
		// for it.
		idleUntil(() -> ((GridView) mini.findViewById(R.id.gridView)).getAdapter() != null);
		return mini;
	}

	@Test
	public void theMiniStoreReturnsToTheMatchStartOnlyOnceCoinsSuffice() throws Exception {
		ShadowChoreographer.setPaused(true);
		final MainScreenActivity host = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
		idleUntil(() -> true);
		final AtomicInteger matchStarts = new AtomicInteger();
		// Coins given for one ruby, read from the monetization configuration so the expected
		// balance follows it.
		final int rate = Monetization.getInstance(host).getOneRubyValueWithCoins();
		setWallet(WalletType.COIN, 10);
		setWallet(WalletType.RUBY, 1);

		// closed without gaining coins: no match start
		MiniStoreActivity mini = openMiniStore(host, matchStarts::incrementAndGet);
		mini.findViewById(R.id.imageButtonClose).performClick();
		idleUntil(mini::isFinishing);
		assertTrue(mini.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(mini).getResultCode());
		// receiveResult matches this intent to the earlier request by its component. The host then
		// gets REQUEST_CODE_GAIN_COINS_STORE with the mini store's result code, as the framework
		// would deliver it.
		shadowOf(host).receiveResult(new Intent(host, MiniStoreActivity.class), shadowOf(mini).getResultCode(), null);
		idleUntil(() -> true);
		// A cancelled store result must not run the match start.
		assertEquals(0, matchStarts.get());

		// a ruby exchanged for coins: the mini store closes with OK and the match starts
		mini = openMiniStore(host, matchStarts::incrementAndGet);
		mini.findViewById(R.id.convertionButton).performClick();
		idleUntil(mini::isFinishing);
		// The single ruby becomes coins. With a rate of 100, for example, 10 coins become 110 and
		// rubies drop from 1 to 0.
		assertEquals(10 + rate, coins());
		assertEquals(0, WalletManager.instance().getValue(WalletType.RUBY));
		assertEquals(Activity.RESULT_OK, shadowOf(mini).getResultCode());
		shadowOf(host).receiveResult(new Intent(host, MiniStoreActivity.class), shadowOf(mini).getResultCode(), null);
		// The match start runs from the result handling, possibly after posted work, so the test
		// waits for the counter to move.
		idleUntil(() -> matchStarts.get() > 0);
		assertEquals(1, matchStarts.get());
	}

	@Test
	public void theMatchFeeIsPaidOnlyFromAWalletThatHoldsIt() throws Exception {
		ShadowChoreographer.setPaused(true);
		final MainScreenActivity host = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
		idleUntil(() -> true);
		// The multiplayer fee in the configuration is expected to be 50.
		final int fee = Monetization.getInstance(host).getMatchSpendValue(RewardItem.MatchType.MULTI_PLAYER);
		assertEquals(50, fee);

		setWallet(WalletType.COIN, fee);
		// A wallet of exactly 50 pays it in full, leaving 0.
		host.walletPayMatch(RewardItem.MatchType.MULTI_PLAYER);
		assertEquals(0, coins());

		setWallet(WalletType.COIN, fee - 1);
		// With 49 coins, which is one short, nothing is taken, so the balance stays 49 and never
		// goes below zero.
		host.walletPayMatch(RewardItem.MatchType.MULTI_PLAYER);
		assertEquals(fee - 1, coins());
		assertFalse(coins() < 0);
	}
}
