/*
 * Exercises the main screen's multiplayer login popup under Robolectric, with the back-end host
 * read from the BackendHost system property and pointed at the local StandIns REST server. Each
 * test opens the popup through the multiplayer button and taps a login button. It then answers the
 * sign-in activity that the tap started, through ShadowActivity, with either an account intent or
 * a cancellation. Finally it polls with waitFor until a profile, a result dialog or the next
 * started activity appears. setUp and tearDown log out and restore the host so that the singleton
 * LoginManager and PlayerProfile begin each test logged out.
 */
package com.galrelio.multiplayer.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrelio.buraco.BackendHost;
import com.galrelio.buraco.R;
import com.galrelio.menu.BaseMenuActivity;
import com.galrelio.menu.MainScreenActivity;
import com.galrelio.multiplayer.GameSelectionActivity;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.player.CachedUserCredentials;
import com.galrelio.singleplayer.SPNewGameActivity;
import com.google.android.gms.auth.api.Auth;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

import standin.StandIns;

/**
 * Login from the main screen's login popup: guest, Facebook and Google against
 * the REST stand-in, the sign-in screens answered as the user would (an account, or cancelled), the
 * saved Facebook login at the next start, the network failure, and logout.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginPopupTest {

	/**
	 * Main screen built fresh in setUp; every popup, sign-in result and started activity is
	 * checked on it.
	 */
	private MainScreenActivity activity;

	@BeforeClass
	public static void startStandIns() {
		StandIns.start();
	}

	@Before
	public void setUp() {
		ShadowChoreographer.setPaused(true);
		final ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		BaseMenuActivity.isRequestedNewWindow = false;
		// a coin count left running by the last test (frames paused) would swallow the taps
		com.galrelio.animation.ViewAnimator.isAnimationPlaying = false;
		activity = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
		// Logging out after building the screen removes any login left by an earlier test, since
		// LoginManager and PlayerProfile are shared instances.
		LoginManager.instance().logout();
		settle(500);
	}

	@After
	public void tearDown() {
		// Tests that redirect the host to a failing address rely on this to point the next test
		// back at the local REST server.
		System.setProperty(BackendHost.SETTING, "http://localhost:" + StandIns.rest().port() + "/");
		LoginManager.instance().logout();
	}

	@Test
	public void guestLoginSavesTheProfileAndOpensGameSelectionAndLogoutClearsIt() {
		openPopupAndTap(R.id.textViewGuestButton);
		waitFor(() -> PlayerProfile.instance().isLogged());
		// the login ends (the profile is saved on the login's thread) before the game selection opens
		waitFor(() -> nextStarted(GameSelectionActivity.class));

		final CachedUserCredentials credentials = new CachedUserCredentials(activity);
		assertNotNull(credentials.getWebAuthToken());
		// The token cached by CachedUserCredentials and the profile's token must be the same
		// value.
		assertEquals(credentials.getWebAuthToken(), PlayerProfile.instance().getWebAuthToken(activity));
		assertTrue(LoginSavedManager.hasLoginGuest(activity));

		// logout from the main screen
		MainScreenActivity.startLoggingOutUser(activity);
		assertFalse(PlayerProfile.instance().isLogged());
		assertFalse(LoginSavedManager.hasLoginGuest(activity));
	}

	@Test
	public void guestLoginNetworkFailureShowsTheErrorAndStaysLoggedOut() {
		// Redirects the back end so the guest login request fails; tearDown restores the host.
		System.setProperty(BackendHost.SETTING, "http://localhost:1/");
		openPopupAndTap(R.id.textViewGuestButton);
		waitFor(() -> dialogShows(activity.getString(R.string.dialog_text_login_error)));
		assertFalse(PlayerProfile.instance().isLogged());
		assertFalse(LoginSavedManager.hasLoginGuest(activity));
	}

	@Test
	public void facebookLoginWithAnAccountLogsThatPlayerInAndOpensGameSelection() {
		logInWithFacebook("100001", "Ana Souza");
		assertEquals("Ana Souza", PlayerProfile.instance().getUsername());
		assertTrue(LoginSavedManager.hasLoginFacebook(activity));
		dismissDialogs();
		waitFor(() -> nextStarted(GameSelectionActivity.class));
	}

	@Test
	public void savedFacebookLoginLogsTheSamePlayerInAtTheNextStart() {
		logInWithFacebook("100002", "Davi Reis");
		final String player = PlayerProfile.instance().getId();
		dismissDialogs();
		// a new run: the profile is empty, the saved login and Facebook's token stay
		PlayerProfile.instance().clear(activity);
		BaseMenuActivity.verifyForLogin = true;
		Robolectric.buildActivity(MainScreenActivity.class).setup();
		waitFor(() -> PlayerProfile.instance().isLogged() && !LoginManager.instance().isLoginRunning());
		assertEquals(player, PlayerProfile.instance().getId());
		assertEquals("Davi Reis", PlayerProfile.instance().getUsername());
	}

	@Test
	public void googleLoginsOfTwoAccountsInTurnAreTwoPlayersWithTheirOwnNames() {
		openPopupAndTap(R.id.buttonGoogleLogin);
		answerSignIn(new Intent().putExtra(Auth.EXTRA_EMAIL, "bia@mail.example"));
		waitFor(() -> dialogShows(activity.getString(R.string.google_connected)));
		final String bia = PlayerProfile.instance().getId();
		assertEquals("bia", PlayerProfile.instance().getUsername());
		assertTrue(LoginSavedManager.hasLoginGoogle(activity));
		dismissDialogs();
		waitFor(() -> nextStarted(GameSelectionActivity.class));

		// Logging out between accounts lets the second sign-in make a separate player, shown by
		// the differing id.
		MainScreenActivity.startLoggingOutUser(activity);
		openPopupAndTap(R.id.buttonGoogleLogin);
		answerSignIn(new Intent().putExtra(Auth.EXTRA_EMAIL, "caio@mail.example"));
		waitFor(() -> dialogShows(activity.getString(R.string.google_connected)));
		assertEquals("caio", PlayerProfile.instance().getUsername());
		assertNotEquals(bia, PlayerProfile.instance().getId());
	}

	@Test
	public void facebookAndGoogleCancelledShowTheirNotConnectedPopups() {
		openPopupAndTap(R.id.buttonFacebookLogin);
		// A null answer is delivered as RESULT_CANCELED.
		answerSignIn(null);
		waitFor(() -> dialogShows(activity.getString(R.string.facebook_not_connected)));
		assertFalse(PlayerProfile.instance().isLogged());

		dismissDialogs();
		openPopupAndTap(R.id.buttonGoogleLogin);
		answerSignIn(null);
		waitFor(() -> dialogShows(activity.getString(R.string.google_not_connected)));
		assertFalse(PlayerProfile.instance().isLogged());
		assertFalse(LoginSavedManager.hasLoginFacebook(activity) || LoginSavedManager.hasLoginGoogle(activity));
	}

	@Test
	public void aCancelledLoginLeavesTheMenusWorking() {
		openPopupAndTap(R.id.buttonFacebookLogin);
		answerSignIn(null);
		waitFor(() -> dialogShows(activity.getString(R.string.facebook_not_connected)));
		dismissDialogs();
		// Waiting until isRequestedNewWindow clears shows that the cancelled login released the
		// menus; the single-player tap then proves the menus still open screens.
		waitFor(() -> !BaseMenuActivity.isRequestedNewWindow);

		// Reset again so that an animation left running does not block the tap.
		com.galrelio.animation.ViewAnimator.isAnimationPlaying = false;
		activity.findViewById(R.id.buttonSinglePlayer).performClick();
		waitFor(() -> nextStarted(SPNewGameActivity.class));
	}

	private void logInWithFacebook(final String id, final String name) {
		openPopupAndTap(R.id.buttonFacebookLogin);
		answerSignIn(new Intent().putExtra(com.facebook.login.LoginManager.EXTRA_ID, id)
				.putExtra(com.facebook.login.LoginManager.EXTRA_NAME, name)
				.putExtra(com.facebook.login.LoginManager.EXTRA_EMAIL, id + "@mail.example"));
		waitFor(() -> dialogShows(activity.getString(R.string.facebook_connected)));
	}

	/** Answers the sign-in screen that the login started, as the user would: with the account, or cancelled (null). */
	private void answerSignIn(final Intent account) {
		// Takes the startActivityForResult made by the login tap; the assertion fails the test
		// when the tap started no sign-in screen.
		final ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		assertNotNull(screen);
		// receiveResult delivers the result to the activity as onActivityResult would, with the
		// request code of the recorded start.
		shadowOf(activity).receiveResult(screen.intent, account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, account);
	}

	private static void dismissDialogs() {
		// Every dialog shown so far is dismissed, hidden ones included; settle then runs the work
		// the dismissals post.
		for (final Dialog shown : ShadowDialog.getShownDialogs()) {
			shown.dismiss();
		}
		settle(500);
	}

	private void openPopupAndTap(final int buttonId) {
		// work of the last test finishing late (a screen change, a coin count) may hold the menus' locks
		BaseMenuActivity.isRequestedNewWindow = false;
		com.galrelio.animation.ViewAnimator.isAnimationPlaying = false;
		// In these logged-out tests, the multiplayer button brings up the popup that holds the
		// login buttons.
		activity.findViewById(R.id.buttonMultiplayer).performClick();
		waitFor(() -> popupWith(buttonId) != null);
		// the tap's own lock on the menus is released a moment later
		settle(500);
		// The popup is looked up again, since the dialog holding the button may have changed
		// during settle.
		popupWith(buttonId).findViewById(buttonId).performClick();
		settle(500);
	}

	/** The shown dialog with the view: another dialog (e.g. the daily bonus) may cover the popup. */
	private static Dialog popupWith(final int viewId) {
		// The loop keeps the last match, so when several showing dialogs hold the view, the last
		// one in ShadowDialog's list is returned; null when none does.
		Dialog popup = null;
		for (final Dialog shown : ShadowDialog.getShownDialogs()) {
			if (shown.isShowing() && shown.findViewById(viewId) != null) {
				popup = shown;
			}
		}
		return popup;
	}

	private boolean nextStarted(final Class<?> type) {
		// getNextStartedActivity takes the intent out of the shadow's queue, so a non-matching
		// intent is dropped and the next poll looks at the following one.
		final Intent next = shadowOf(activity).getNextStartedActivity();
		return next != null && type.getName().equals(next.getComponent().getClassName());
	}

	private static boolean dialogShows(final String text) {
		for (final Dialog dialog : ShadowDialog.getShownDialogs()) {
			// The decor view is searched, so text anywhere in the dialog's layout counts.
			if (dialog.isShowing() && contains(dialog.getWindow().getDecorView(), text)) {
				return true;
			}
		}
		return false;
	}

	private static boolean contains(final View view, final String text) {
		// The text must match in full; contentEquals compares against the CharSequence, which may
		// be styled text.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return true;
		}
		// Searches depth-first through view groups and stops at the first match.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (contains(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Lambda target for the conditions that waitFor polls.
	 */
	interface Condition {
		boolean met();
	}

	/**
	 * Polls up to 200 times. Each round idles the main looper for 100 ms of simulated time and
	 * sleeps 100 ms of real time so that background login threads can progress. The test fails
	 * after about 20 s of real time.
	 */
	private static void waitFor(final Condition condition) {
		boolean met = condition.met();
		for (int i = 0; i < 200 && !met; i++) {
			settle(100);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as a test failure.
				throw new AssertionError(e);
			}
			met = condition.met();
		}
		assertTrue(met);
	}

	private static void settle(final long millis) {
		// Advances the paused main looper's clock and runs the tasks that fall due within that
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
