package com.galrelio.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.galrelio.animation.ViewAnimator;
import com.galrelio.billing.model.BillingItem;
import com.galrelio.buraco.R;
import com.galrelio.buraco.reward.Monetization;
import com.galrelio.buraco.reward.RewardActivity;
import com.galrelio.menu.BaseMenuActivity;
import com.galrelio.menu.MainScreenActivity;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.lormeren.currency.WalletManager;
import com.lormeren.currency.WalletType;
import com.lormeren.util.DialogMaker;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import standin.StandIns;

/**
 * The store with the REST and billing stand-ins: opening it from the header, buying (unpaid,
 * refused by the server check, paid and verified, pending, not consumed, duplicated, offline), the
 * ruby exchange and the rewarded video (none, and one watched to its end).
 */
@RunWith(RobolectricTestRunner.class)
public class StoresActivityTest {

	/**
	 * Product names such as "coins_500" are appended to form the full store product id.
	 */
	private static final String SKU = "com.lormeren.buracoiap.android.";

	@BeforeClass
	public static void startStandIns() {
		StandIns.start();
	}

	@Before
	public void setUp() {
		ShadowChoreographer.setPaused(true);
		// These static flags outlive a test. Left set, they would make the next test's store
		// refuse taps or animations.
		BaseMenuActivity.isRequestedNewWindow = false;
		ViewAnimator.isAnimationPlaying = false;
		if (DialogMaker.getDialog() != null) {
			DialogMaker.getDialog().dismiss();
		}
	}

	@After
	public void tearDown() {
		// closed while this test's windows still stand (a later test cannot close them)
		if (DialogMaker.getDialog() != null) {
			DialogMaker.getDialog().dismiss();
		}
		// The billing and ad test switches are static, so each one is put back to its default.
		BillingClient.setTestPurchasesPaid(false);
		BillingClient.setTestPurchasesPending(false);
		BillingClient.setTestConsumeFails(false);
		RewardedAd.setTestAdWatched(false);
		// the menus' video ad is made once a process by the main screen: the next test's makes its own
		ReflectionHelpers.setStaticField(BaseMenuActivity.class, "videoAd", null);
	}

	/** Lets the main looper and the background HTTP work run until the condition holds. */
	static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// up to 30 s of wall-clock time: the HTTP work runs on background threads
		for (final long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
			// Each round advances the looper clock by 100 ms, so delayed posts run too. On timeout
			// the loop just stops and the assertions that follow fail.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		// After the condition holds, 600 ms more let follow-up posts such as dialogs and
		// animations finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	static StoresActivity openStore(WalletType type) throws InterruptedException {
		// as in the game, the store is not the first screen: the first one's prefetch of the items
		// has ended (its product query and the store's share the billing manager's one listener)
		Robolectric.buildActivity(Activity.class).setup();
		// Waits until the prefetch of the items has ended, so its product query is not answered
		// through the store's shared listener.
		idleUntil(() -> BuracoItemsManager.getStoreGoods() != null);
		final Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoresActivity.class).putExtra("store_type", type);
		final StoresActivity store = Robolectric.buildActivity(StoresActivity.class, intent).setup().get();
		// The grid is filled only once the server items and billing's product details have
		// arrived.
		idleUntil(() -> grid(store).getAdapter() != null && grid(store).getAdapter().getCount() > 0);
		return store;
	}

	static GridView grid(StoresActivity store) {
		return store.findViewById(R.id.gridView);
	}

	static String dialogText() {
		// Null unless a dialog is showing with a description.
		return DialogMaker.getDialog() == null || !DialogMaker.getDialog().isShowing() || DialogMaker.getTextViewDescription() == null
				? null : DialogMaker.getTextViewDescription().getText().toString();
	}

	private static int coins() {
		return WalletManager.instance().getValue(WalletType.COIN);
	}

	/** Taps the grid cell of the given product. */
	private static void tap(StoresActivity store, String product) {
		final ListAdapter adapter = grid(store).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if ((SKU + product).equals(((BillingItem) adapter.getItem(i)).getStoreProductId())) {
				// Every cell whose full product id matches is clicked. Each product is expected to
				// appear once.
				adapter.getView(i, null, grid(store)).performClick();
			}
		}
	}

	/** Taps the grid cell of the given product and lets the purchase run to its end. */
	private static void buy(StoresActivity store, String product) throws InterruptedException {
		tap(store, product);
		// The flag drops back to false when the purchase flow has ended.
		idleUntil(() -> !BaseMenuActivity.isRequestedNewWindow);
	}

	@Test
	public void theHeaderOpensTheStoreWithTheServerItemsThatBillingDescribes() throws Exception {
		final MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
		// Only the final 600 ms settle, for the main screen's own startup work.
		idleUntil(() -> true);
		// Drops the activities the main screen started on its own, so the next one is the store.
		shadowOf(main).clearNextStartedActivities();
		// Cleared so the header tap is accepted.
		BaseMenuActivity.isRequestedNewWindow = false;
		main.findViewById(R.id.linearLayoutRubiesContainer).performClick();
		idleUntil(() -> true);
		final Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(StoresActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(WalletType.RUBY, next.getSerializableExtra("store_type"));

		final StoresActivity store = Robolectric.buildActivity(StoresActivity.class, next).setup().get();
		idleUntil(() -> grid(store).getAdapter() != null && grid(store).getAdapter().getCount() > 0);
		final ListAdapter adapter = grid(store).getAdapter();
		// the three ruby packs of the store-items list, highest first, each with its Play product details
		assertEquals(3, adapter.getCount());
		// The highest pack comes first.
		assertEquals(SKU + "rubies_60", ((BillingItem) adapter.getItem(0)).getStoreProductId());
		for (int i = 0; i < adapter.getCount(); i++) {
			final BillingItem item = (BillingItem) adapter.getItem(i);
			assertEquals("BURACO_RUBY", item.getVirtualGoodType());
			// Each item carries the Play details of its own product.
			assertEquals(item.getStoreProductId(), item.getProductInfo().getProductId());
		}
	}

	@Test
	public void aPurchaseIsCreditedOnlyWhenBillingAndTheServerCheckAccept() throws Exception {
		final StoresActivity store = openStore(WalletType.COIN);
		final int before = coins();

		// billing answers unpaid: the cancel dialog, nothing credited
		buy(store, "coins_500");
		assertEquals(store.getString(R.string.dialog_title_buy_canceled_info), dialogText());
		assertEquals(before, coins());
		DialogMaker.getDialog().dismiss();

		// billing paid, but the server never saw this purchase token: refused, nothing credited
		BillingClient.setTestPurchasesPaid(true);
		buy(store, "coins_500");
		assertEquals(store.getString(R.string.dialog_title_buy_invalid_info), dialogText());
		assertEquals(before, coins());
		DialogMaker.getDialog().dismiss();

		// the server knows the purchase (the stand-in numbers its tokens; the next ones are marked
		// paid for this product): verified, consumed, the item's value credited once
		for (int n = 1; n <= 500; n++) {
			StandIns.rest().markPaid("test-purchase-token-" + n, SKU + "coins_1200");
		}
		buy(store, "coins_1200");
		assertEquals(store.getString(R.string.success_buying), dialogText());
		// Credited by the item's value, exactly once.
		assertEquals(before + 1200, coins());
		assertTrue(StandIns.adjustTracked(store.getString(R.string.adjusttracker_event_purchase)));
	}

	@Test
	public void rubiesBuyCoinsOnlyWhenTheWalletHoldsThem() throws Exception {
		final StoresActivity store = openStore(WalletType.COIN);
		// Coins received for one ruby.
		final int rate = Monetization.getInstance(store).getOneRubyValueWithCoins();
		final int rubies = WalletManager.instance().getValue(WalletType.RUBY);
		// Empties the ruby wallet.
		WalletManager.instance().apply(WalletType.RUBY, -rubies);
		final int before = coins();

		store.findViewById(R.id.convertionButton).performClick();
		idleUntil(() -> !BaseMenuActivity.isRequestedNewWindow);
		// With no rubies, the exchange changes neither wallet.
		assertEquals(before, coins());
		assertEquals(0, WalletManager.instance().getValue(WalletType.RUBY));

		WalletManager.instance().apply(WalletType.RUBY, 2);
		store.findViewById(R.id.convertionButton).performClick();
		idleUntil(() -> !BaseMenuActivity.isRequestedNewWindow);
		// One exchange uses one ruby. Starting from 2, the wallet keeps 1 and the coins rise by
		// one rate.
		assertEquals(before + rate, coins());
		assertEquals(1, WalletManager.instance().getValue(WalletType.RUBY));
	}

	@Test
	public void withNoAdTheRewardedVideoTellsThereIsNoneAndCreditsNothing() throws Exception {
		final StoresActivity store = openStore(WalletType.COIN);
		final int before = coins();

		store.findViewById(R.id.rewardedVideoButton).performClick();
		idleUntil(() -> dialogText() != null);
		assertEquals(store.getString(R.string.dialog_text_no_videos_available), dialogText());
		assertEquals(before, coins());
		// No video activity was started.
		assertEquals(null, shadowOf(store).getNextStartedActivity());
	}

	@Test
	public void aWatchedVideoAddsItsRewardToTheWalletInTheHeader() throws Exception {
		RewardedAd.setTestAdWatched(true);
		// the main screen loads the video ad
		Robolectric.buildActivity(MainScreenActivity.class).setup();
		final StoresActivity store = openStore(WalletType.COIN);
		// The expected total after one watched video.
		final int after = coins() + Monetization.getInstance(store).getRewardedVideoValue();

		store.findViewById(R.id.rewardedVideoButton).performClick();
		idleUntil(() -> shadowOf(store).peekNextStartedActivityForResult() != null);
		final ShadowActivity.IntentForResult started = shadowOf(store).getNextStartedActivityForResult();
		final RewardActivity video = Robolectric.buildActivity(RewardActivity.class, started.intent).setup().get();
		idleUntil(video::isFinishing);
		// Hands the video's result back to the store by hand, as the system would on return.
		shadowOf(store).receiveResult(started.intent, shadowOf(video).getResultCode(), null);
		final TextView header = store.findViewById(R.id.textViewValueCoins);
		// The header text is updated after the result arrives, not at once.
		idleUntil(() -> header.getText().toString().equals(String.valueOf(after)));
		assertEquals(after, coins());
		assertEquals(String.valueOf(after), header.getText().toString());
	}

	@Test
	public void aPendingPurchaseCreditsNothingAndLeavesTheStoreOpen() throws Exception {
		final StoresActivity store = openStore(WalletType.COIN);
		final int before = coins();

		BillingClient.setTestPurchasesPending(true);
		tap(store, "coins_500");
		// the tap's animation and billing's answers: the store takes taps again
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertFalse(BaseMenuActivity.isRequestedNewWindow);
		// A pending purchase ends with the cancel dialog.
		assertEquals(store.getString(R.string.dialog_title_buy_canceled_info), dialogText());
		assertEquals(before, coins());
	}

	@Test
	public void onlyAConsumedPurchaseIsCreditedAndADuplicateOnlyWhilePlayStillHoldsIt() throws Exception {
		final StoresActivity store = openStore(WalletType.COIN);
		final int before = coins();
		for (int n = 1; n <= 500; n++) {
			StandIns.rest().markPaid("test-purchase-token-" + n, SKU + "coins_3000");
		}

		// the server accepts the purchase, but its consume fails: nothing credited
		BillingClient.setTestPurchasesPaid(true);
		BillingClient.setTestConsumeFails(true);
		buy(store, "coins_3000");
		assertEquals(store.getString(R.string.dialog_title_buy_canceled_info), dialogText());
		assertEquals(before, coins());
		DialogMaker.getDialog().dismiss();

		// Play hands the unconsumed purchase over again: the server answers it is a duplicate,
		// the consume now succeeds, credited once
		BillingClient.setTestConsumeFails(false);
		// Play delivers the same unconsumed purchase again.
		BillingClient.testRedeliverLastPurchase();
		idleUntil(() -> dialogText() != null);
		assertEquals(store.getString(R.string.success_buying), dialogText());
		assertEquals(before + 3000, coins());
		DialogMaker.getDialog().dismiss();

		// the same purchase once more: a duplicate that is consumed already, nothing more
		BillingClient.testRedeliverLastPurchase();
		idleUntil(() -> dialogText() != null);
		// Already consumed, so this delivery ends with the cancel dialog and credits nothing.
		assertEquals(store.getString(R.string.dialog_title_buy_canceled_info), dialogText());
		assertEquals(before + 3000, coins());
	}

	@Test
	public void withoutAConnectionATapTellsSoAndLeavesTheStoreOpen() throws Exception {
		final StoresActivity store = openStore(WalletType.COIN);
		// No active network.
		shadowOf((ConnectivityManager) store.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		buy(store, "coins_500");
		// The store still takes taps after the refusal.
		assertFalse(BaseMenuActivity.isRequestedNewWindow);
		assertEquals(store.getString(R.string.dialog_title_no_internet_connection), dialogText());
	}
}
