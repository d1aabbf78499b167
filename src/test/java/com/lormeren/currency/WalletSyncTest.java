package com.lormeren.currency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.galrelio.multiplayer.rest.LoginGuestRequest;
import com.galrelio.multiplayer.rest.callback.ILoginGuestCallback;
import com.galrelio.multiplayer.rest.response.LoginGuestResponse;
import com.lormeren.spiad.SpiadManager;
import com.lormeren.spiad.SpiadObject;
import com.lormeren.spiad.SpiadResponseReceiver;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import standin.StandIns;

/**
 * The wallet of a logged-in player: saved under the player, synced through spiad save to the REST
 * stand-in (the visitor wallet zeroed on the first version, the local wallet kept when the server
 * version follows the local one), a sync made without a token does not block the next ones, and
 * logout clears it.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletSyncTest {

	private final List<SpiadObject> responses = new ArrayList<>();
	private final SpiadResponseReceiver receiver = new SpiadResponseReceiver() {
		@Override
		public void onSpiadDataResponse(SpiadObject response, String currentLocalVersion) {
			responses.add(response);
		}

		@Override
		public void onSpiadRequestFailed() {
		}

		@Override
		public JSONObject spiadRequestingData() {
			return new JSONObject();
		}
	};

	@BeforeClass
	public static void startStandIns() {
		StandIns.start();
	}

	@After
	public void tearDown() {
		SpiadManager.instance().unregisterSpiadReceiver(receiver);
	}

	/**
	 * This waits about one real second (20 rounds of 100 ms looper time plus 50 ms sleep), for
	 * work that gives no response to wait on.
	 */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	/**
	 * It returns quietly on timeout, so the caller has to assert the condition itself.
	 */
	private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// up to 30 s of wall-clock time: the HTTP work runs on background threads
		for (final long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/**
	 * The response count is taken before the sync, so only an answer to this sync counts.
	 */
	private void syncAndWait() throws Exception {
		final int count = responses.size();
		SpiadManager.instance().spiadSync();
		idleUntil(() -> responses.size() > count);
		assertTrue("spiad save answered", responses.size() > count);
	}

	@Test
	public void theWalletIsSyncedPerPlayerAndClearedOnLogout() throws Exception {
		ShadowChoreographer.setPaused(true);
		// the application makes the wallet when its first activity is created
		Robolectric.buildActivity(Activity.class).setup();
		final WalletManager wallet = WalletManager.instance();
		SpiadManager.instance().registerSpiadReceiver(receiver);

		// a new guest of the REST stand-in, and its credentials set as the login sets them
		final LoginGuestResponse[] login = new LoginGuestResponse[1];
		// a guest id of its own (the test has no advertising id to log in with)
		LoginGuestRequest.login(System.currentTimeMillis() % 1000000000L + 1, new ILoginGuestCallback() {
			public void onResponseReceived(LoginGuestResponse response) {
				login[0] = response;
			}

			public void onError(String msg) {
			}
		});
		// The guest id above is the clock modulo 1000000000 plus one, so it lies between 1 and
		// 1000000000 and is never 0.
		idleUntil(() -> login[0] != null);
		final String token = login[0].getWebAuthToken();
		final String playerId = String.valueOf(login[0].getIdUser());
		assertNotNull(token);
		// Clearing before setting the token and player id lets this new guest's first save come
		// back as version 1.
		SpiadManager.instance().clear();
		SpiadManager.instance().setAuthToken(token);
		SpiadManager.instance().setPlayerId(playerId);
		wallet.setPlayerId(playerId);

		// the player's coins go to the server (its first version) and stay in the local wallet
		wallet.apply(WalletType.COIN, 123);
		// The test compares the value the wallet reports, not the literal 123, in case the wallet
		// already held coins.
		final int coins = wallet.getValue(WalletType.COIN);
		syncAndWait();
		final SpiadObject saved = responses.get(responses.size() - 1);
		assertEquals(1, saved.getVersion());
		assertEquals(coins, new JSONObject(saved.getData()).getInt("COIN"));
		assertEquals(coins, wallet.getValue(WalletType.COIN));

		// a sync asked while there is no token is skipped, and does not hold back the next one
		SpiadManager.instance().setAuthToken(null);
		// This sync gets no response to wait on, so settle() gives it time instead of idleUntil.
		SpiadManager.instance().spiadSync();
		settle();
		SpiadManager.instance().setAuthToken(token);
		syncAndWait();
		// A version of 2 shows that the skipped sync took no version and left no pending request
		// behind.
		assertEquals(2, responses.get(responses.size() - 1).getVersion());
		assertEquals(coins, wallet.getValue(WalletType.COIN));

		// logout (as LoginManager.logout): the player's wallet leaves memory; the visitor's
		// wallet, zeroed when this player's first version was saved, is loaded
		wallet.clear();
		SpiadManager.instance().clear();
		wallet.initializeWallet();
		assertEquals(0, wallet.getValue(WalletType.COIN));
		assertEquals(0, wallet.getValue(WalletType.RUBY));
	}
}
