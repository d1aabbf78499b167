package com.galrelio.multiplayer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.galrelio.buraco.BuracoGameManager;
import com.galrelio.multiplayer.login.LoginManager;
import com.lormeren.currency.WalletManager;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.galrelio.multiplayer.playerprofile.GameInfoDetails;
import com.galrelio.multiplayer.rest.GamesInfoRequest;
import com.galrelio.multiplayer.rest.IRestResponse;
import com.galrelio.multiplayer.rest.response.GamesInfoResponseData;
import com.galrelio.multiplayer.server.IServerConnectionCallBack;
import com.galrelio.multiplayer.server.ServerManager;
import com.google.gson.Gson;

import sfs2x.client.core.BaseEvent;

/** Shared steps of the online tests: a guest login against the REST stand-in, waiting on the looper. */
public final class OnlineTestSupport {

	/**
	 * Only static helpers; never instantiated.
	 */
	private OnlineTestSupport() {
	}

	/** A login's listener that writes its failures out. */
	public static final LoginManager.LoginManagerListener LOG_FAILURES = new LoginManager.LoginManagerListener() {
		@Override
		public void loginSuccess() {
		}

		@Override
		public void loginFailed(String errorMessage, int errorCode) {
			System.out.println("login failed: " + errorMessage + " " + errorCode);
		}

		@Override
		public void loginFacebookFailed(String errorMessage, int errorCode) {
			System.out.println("Facebook login failed: " + errorMessage + " " + errorCode);
		}

		@Override
		public void loginGoogleFailed(String errorMessage, int errorCode) {
		}
	};

	/** Logs in as a guest through LoginManager (REST stand-in), as the login popup's guest button does. */
	public static void loginGuest() throws Exception {
		// Logins persist across tests in one JVM, so an existing one is reused.
		if (PlayerProfile.instance().isLogged()) {
			return;
		}
		// the application makes the wallet when its first activity is created
		if (WalletManager.instance() == null) {
			Robolectric.buildActivity(Activity.class).setup();
		}
		LoginManager.instance().loginGuest(RuntimeEnvironment.getApplication(), LOG_FAILURES);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Also waits for the login to stop running, so work after success has finished
				// too.
				return PlayerProfile.instance().isLogged() && !LoginManager.instance().isLoginRunning();
			}
		}, 20000);
	}

	/** Moves the main looper's clock in steps until the condition holds (fails after timeoutMillis of real time). */
	public static void waitFor(Callable<Boolean> condition, long timeoutMillis) throws Exception {
		// Each step takes at least 20 ms of real time and moves the looper 100 ms. A 20 s timeout
		// is therefore at most about 1000 steps, or roughly 100 s of looper time.
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/** Waits for the activity to start another one and returns its intent. */
	public static Intent waitForStarted(final Activity activity, long timeoutMillis) throws Exception {
		// One-element array, because the anonymous class can only capture effectively final
		// locals.
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// getNextStartedActivity consumes the intent, so a later check by the caller will
				// not see it again.
				started[0] = shadowOf(activity).getNextStartedActivity();
				return started[0] != null;
			}
		}, timeoutMillis);
		return started[0];
	}

	/** Waits for the activity to start one of the type and returns its intent (others on the way, e.g. an ad banner, are passed over). */
	public static Intent waitForStarted(final Activity activity, final Class<? extends Activity> type, long timeoutMillis) throws Exception {
		final Intent[] found = new Intent[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Intents of other types are consumed here and dropped.
				Intent next = shadowOf(activity).getNextStartedActivity();
				if (next != null && next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
					found[0] = next;
				}
				return found[0] != null;
			}
		}, timeoutMillis);
		return found[0];
	}

	/**
	 * Logs in as guest, connects ServerManager to the game server of the games info and waits for
	 * connectLobby; the commands received go to the list. Returns the game server's user name.
	 */
	public static String connectToLobby(final List<String> commands) throws Exception {
		loginGuest();
		// Needs a "BURACO" entry in the games info, or info is null.
		final GameInfoDetails info = loadGamesInfo().get("BURACO");
		// Set before connect so that connectLobby cannot arrive before there is a recorder.
		ServerManager.INSTANCE.setConnectionCallBack(recorder(commands));
		ServerManager.INSTANCE.connect(RuntimeEnvironment.getApplication(), info, PlayerProfile.instance().getPlatformUserId());
		awaitItem(commands, "connectLobby");
		// The profile's user id and the platform joined by a dot, e.g. id 7 on platform P gives
		// "7.P".
		return PlayerProfile.instance().getPlatformUserId() + "." + info.getPlatform();
	}

	/** Loads the games info from the REST stand-in into the player profile, as the game selection does. */
	public static java.util.Map<String, GameInfoDetails> loadGamesInfo() throws Exception {
		// Any non-null reply ends the wait whatever isSuccess says. A null data keeps waiting
		// until the timeout.
		final String[] reply = new String[1];
		GamesInfoRequest.requestGamesInfos(PlayerProfile.instance().getPlatformUserId(), PlayerProfile.instance().getAuthToken(),
				new IRestResponse() {
					@Override
					public void onReceive(boolean isSuccess, String data) {
						reply[0] = data;
					}
				});
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return reply[0] != null;
			}
		}, 20000);
		PlayerProfile.instance().loadGamesInfo(new Gson().fromJson(reply[0], GamesInfoResponseData.class).getServerInfo());
		return PlayerProfile.instance().getGamesInfo();
	}

	/** A connection callback that records the names of the commands it receives. */
	public static IServerConnectionCallBack recorder(final List<String> commands) {
		return new IServerConnectionCallBack() {
			@Override
			public void onLogin(BaseEvent event) {
			}

			@Override
			public void onLoginError(BaseEvent event) {
			}

			@Override
			public void onCommandReceived(BaseEvent event) {
				// Only the command name is kept; its parameters are dropped.
				commands.add((String) event.getArguments().get("cmd"));
			}

			@Override
			public void onConnectionFailed(BaseEvent event) {
			}

			@Override
			public void onConnectionLost(BaseEvent event) {
			}
		};
	}

	/** Plays now (2 players) from the lobby until the match's first commands wait in ServerManager's queue for the table. */
	public static void playNowUntilMatchQueued(List<String> commands) throws Exception {
		ServerManager.INSTANCE.setCurrentRoomName("Lobby");
		ServerManager.INSTANCE.sendCommand("playNow", "{\"playerId\":\"" + PlayerProfile.instance().getId() + "\",\"numPlayers\":2}");
		awaitItem(commands, "connectMatch");
		// as the lobby does on connectMatch
		ServerManager.INSTANCE.clearConnectionCallBack();
		BuracoGameManager.gameMode = 2;
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ServerManager.INSTANCE.getNumEventsOnQueue() >= 3;
			}
		}, 10000);
	}

	/** Waits until the list holds the item. */
	public static void awaitItem(final List<String> list, final String item) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.contains(item);
			}
		}, 15000);
	}

	/**
	 * Leaves a running match (quitPlayer) and closes the connection, so the next test starts in the
	 * lobby. The client's own disconnect sends the quitPlayer before it closes (ServerManager's
	 * disconnect also kills the connection at once, which may drop it). It returns once the
	 * connection's loss has been dispatched, so the loss cannot reach the callbacks of a
	 * connection made next.
	 */
	public static void quitAndDisconnect() {
		final CountDownLatch lost = new CountDownLatch(1);
		// When not connected, only the callbacks are cleared and the manager disconnected.
		if (ServerManager.INSTANCE.isConnected()) {
			ServerManager.INSTANCE.sendCommand("quitPlayer", "{\"playerId\":\"" + PlayerProfile.instance().getId() + "\"}");
			// Set after sending, so only the loss is watched and any reply to quitPlayer is
			// ignored.
			ServerManager.INSTANCE.setConnectionCallBack(new IServerConnectionCallBack() {
				public void onLogin(BaseEvent event) {
				}

				public void onLoginError(BaseEvent event) {
				}

				public void onCommandReceived(BaseEvent event) {
				}

				public void onConnectionFailed(BaseEvent event) {
				}

				public void onConnectionLost(BaseEvent event) {
					lost.countDown();
				}
			});
			ServerManager.INSTANCE.getSmartFoxClient().disconnect();
			try {
				// Fails the test if the loss is not dispatched within 10 s.
				assertTrue("the connection's loss", lost.await(10, TimeUnit.SECONDS));
			} catch (InterruptedException e) {
				// The interrupt flag is restored so the runner still sees the interrupt.
				Thread.currentThread().interrupt();
			}
		}
		// Callbacks are cleared first, so events from this disconnect reach no test's callback.
		ServerManager.INSTANCE.clearCallBacks();
		ServerManager.INSTANCE.disconnect();
	}
}
