/*
 * Robolectric tests of the options screen. They check that the main screen opens it, that each
 * entry starts the screen or changes the setting it names, and that the nickname entry asks for a
 * login when there is none. An online flow logs in through a login result, changes the nickname
 * against the server, and logs out. Preference taps go straight to each preference's listeners,
 * with no views touched, and the click helper returns the next started intent after idling. The
 * tests share singletons such as PlayerProfile, LoginManager, GameSoundsManager and DialogMaker,
 * so state carries across tests unless a test restores or resets it.
 */
package com.galrelio.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.TextView;

import com.galrelio.buraco.PreferenceRules;
import com.galrelio.buraco.R;
import com.galrelio.buraco.sound.GameSoundsManager;
import com.galrelio.buraco.tutorial.BuracoTutorialActivity;
import com.galrelio.feedback.GalrelioFeedbackActivity;
import com.galrelio.menu.BaseMenuActivity;
import com.galrelio.menu.MainScreenActivity;
import com.galrelio.multiplayer.OnlineTestSupport;
import com.galrelio.multiplayer.login.LoginManager;
import com.galrelio.multiplayer.login.LoginSavedManager;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.lormeren.util.DialogMaker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class OptionsActivityTest {

	@BeforeClass
	public static void startStandIns() {
		// Runs once before the class's tests; the login, nickname and logout flows below wait on
		// answers that depend on it.
		StandIns.start();
	}

	private static void idle() {
		// Steps the paused main looper 600 ms ahead so that dialogs and started intents caused by
		// a tap are in place before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/**
	 * Finds the preference by key, calls its click listener as a tap would, and idles. It returns
	 * the first intent still queued on the activity, or null, which the toggle taps ignore.
	 */
	private static Intent click(OptionsActivity activity, PreferenceFragment fragment, String key) {
		final Preference preference = fragment.findPreference(key);
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
		idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void optionsButtonOfTheMainScreenOpensTheOptions() {
		ShadowChoreographer.setPaused(true);
		BaseMenuActivity.isRequestedNewWindow = false;
		final MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
		idle();
		// Discards intents the main screen started while it was being set up, so the next one read
		// is the Options button's.
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.buttonOptions).performClick();
		idle();
		final Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(OptionsActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void optionsEntriesDoWhatTheyName() {
		ShadowChoreographer.setPaused(true);
		final OptionsActivity activity = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		idle();
		// The preferences live in a PreferenceFragment placed in prefsContainer, and every entry
		// below is looked up through it.
		final PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.prefsContainer);
		assertNotNull(fragment);

		// nobody logged in: the header greets a visitor and a tap offers the login
		assertEquals(activity.getString(R.string.hello_visitor), ((TextView) activity.findViewById(R.id.textViewPrefsTitleLine1)).getText().toString());
		activity.findViewById(R.id.linearLayoutPrefsHeader).performClick();
		idle();
		assertNotNull(ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();

		// the bot difficulty list drives the rules' difficulty
		final ListPreference robots = (ListPreference) fragment.findPreference("listRobots");
		// The stored value maps to a difficulty: "1" gives easy, "2" normal, "3" hard. The default
		// "3" reads as hard before any change, and the listener returns true to accept the new
		// value.
		assertEquals("3", robots.getValue());
		assertEquals("hard", PreferenceRules.getDifficult(activity));
		assertTrue(robots.getOnPreferenceChangeListener().onPreferenceChange(robots, "1"));
		assertEquals("easy", PreferenceRules.getDifficult(activity));
		robots.getOnPreferenceChangeListener().onPreferenceChange(robots, "2");
		assertEquals("normal", PreferenceRules.getDifficult(activity));
		robots.getOnPreferenceChangeListener().onPreferenceChange(robots, "3");
		assertEquals("hard", PreferenceRules.getDifficult(activity));

		assertEquals(RulesActivity.class.getName(), click(activity, fragment, "rules").getComponent().getClassName());
		assertEquals(FAQActivity.class.getName(), click(activity, fragment, "faq").getComponent().getClassName());
		assertEquals(BuracoTutorialActivity.class.getName(), click(activity, fragment, "tutorial").getComponent().getClassName());
		assertEquals(GalrelioFeedbackActivity.class.getName(), click(activity, fragment, "commentary").getComponent().getClassName());
		// The rating entry starts an ACTION_VIEW intent whose data is a market details URI naming
		// the package.
		final Intent rate = click(activity, fragment, "liked");
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.lormeren.buracoiap", rate.getDataString());

		// sound and vibration toggle the game's sounds manager and the boxes follow it
		final boolean sound = GameSoundsManager.INSTANCE.isSoundEnabled();
		click(activity, fragment, "soundButton");
		assertEquals(!sound, GameSoundsManager.INSTANCE.isSoundEnabled());
		// The checkbox follows the manager's state and does not keep its own.
		assertEquals(!sound, ((android.preference.CheckBoxPreference) fragment.findPreference("soundButton")).isChecked());
		click(activity, fragment, "soundButton");
		assertEquals(sound, GameSoundsManager.INSTANCE.isSoundEnabled());
		final boolean vibration = GameSoundsManager.INSTANCE.isVibrationEnabled();
		click(activity, fragment, "vibrateButton");
		assertEquals(!vibration, GameSoundsManager.INSTANCE.isVibrationEnabled());
		// This second tap puts vibration back as it was.
		click(activity, fragment, "vibrateButton");

		// the version shows the build information on the sixth tap, not before
		final Preference version = fragment.findPreference("version");
		assertEquals("2.5.8", version.getSummary().toString());
		// Five taps leave the summary at the version name. Only the sixth adds the build
		// information that holds code 162.
		for (int tap = 0; tap < 5; tap++) {
			click(activity, fragment, "version");
		}
		assertFalse(version.getSummary().toString().contains("Code: 162"));
		click(activity, fragment, "version");
		assertTrue(version.getSummary().toString().contains("Code: 162"));
	}

	@Test
	public void nicknameWithoutALoginAsksToLogInFirst() {
		ShadowChoreographer.setPaused(true);
		final OptionsActivity activity = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		idle();
		final PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.prefsContainer);
		final Preference username = fragment.findPreference("username");
		// With no profile logged in, the nickname entry shows a dialog offering the Facebook login
		// button, not the nickname editor.
		username.getOnPreferenceClickListener().onPreferenceClick(username);
		idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.buttonFacebookLogin));
	}

	@Test
	public void facebookPlayerChangesTheNicknameAndLogsOut() throws Exception {
		// another player holds a nickname
		OnlineTestSupport.loginGuest();
		final String taken = PlayerProfile.instance().getUsername();
		LoginManager.instance().logout();

		ShadowChoreographer.setPaused(true);
		final OptionsActivity activity = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		idle();
		final PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.prefsContainer);
		activity.findViewById(R.id.linearLayoutPrefsHeader).performClick();
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonFacebookLogin).performClick();
		idle();
		// The login button starts an activity for result, and the test answers it with RESULT_OK
		// and an intent carrying the id and name extras under com.facebook.login.LoginManager's
		// keys.
		final ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, new Intent()
				.putExtra(com.facebook.login.LoginManager.EXTRA_ID, "100003").putExtra(com.facebook.login.LoginManager.EXTRA_NAME, "Rui Lima"));
		// The login completes asynchronously, so this polls for up to 20 s until the profile is
		// logged in and no login is still running.
		OnlineTestSupport.waitFor(() -> PlayerProfile.instance().isLogged() && !LoginManager.instance().isLoginRunning(), 20000);
		// the login's end shows "Facebook connected" a moment after the profile is in; closing it
		// refreshes the header
		OnlineTestSupport.waitFor(() -> DialogMaker.getDialog() != null && DialogMaker.getDialog().isShowing()
				&& activity.getString(R.string.facebook_connected).contentEquals(DialogMaker.getTextViewDescription().getText()), 20000);
		// Dismissing the connected dialog refreshes the header, which then greets the player by
		// the name given in the result.
		DialogMaker.getDialog().dismiss();
		idle();
		assertEquals(activity.getString(R.string.hello) + " Rui Lima", ((TextView) activity.findViewById(R.id.textViewPrefsTitleLine1)).getText().toString());

		// the nickname: too short, taken, then free and saved
		final Preference username = fragment.findPreference("username");
		username.getOnPreferenceClickListener().onPreferenceClick(username);
		idle();
		// Two characters are refused at once: invalid_nick is set without waiting for any answer.
		DialogMaker.getEditTextLine1().setText("ab");
		DialogMaker.getButton().performClick();
		assertEquals(activity.getString(R.string.invalid_nick), DialogMaker.getTextViewDescription().getText().toString());
		// The nickname taken earlier needs a server check, so the nick_already_used message is
		// awaited.
		DialogMaker.getEditTextLine1().setText(taken);
		DialogMaker.getButton().performClick();
		OnlineTestSupport.waitFor(() -> activity.getString(R.string.nick_already_used).contentEquals(DialogMaker.getTextViewDescription().getText()), 10000);
		// For a free nickname the button text becomes save once the check passes. A second tap
		// stores it, and the test waits until the profile's username changes.
		DialogMaker.getEditTextLine1().setText("RuiL");
		DialogMaker.getButton().performClick();
		OnlineTestSupport.waitFor(() -> activity.getString(R.string.save).contentEquals(DialogMaker.getButton().getText()), 10000);
		DialogMaker.getButton().performClick();
		OnlineTestSupport.waitFor(() -> "RuiL".equals(PlayerProfile.instance().getUsername()), 10000);

		// logging out leaves a visitor's menus
		activity.findViewById(R.id.linearLayoutPrefsHeader).performClick();
		idle();
		DialogMaker.getButton().performClick();
		OnlineTestSupport.waitFor(() -> activity.getString(R.string.hello_visitor).contentEquals(
				((TextView) activity.findViewById(R.id.textViewPrefsTitleLine1)).getText()), 10000);
		assertFalse(PlayerProfile.instance().isLogged());
		assertFalse(LoginSavedManager.hasLoginFacebook(activity));
	}

	@Test
	public void aLogoutThatEndsAfterTheScreenIsMadeAgainLeavesTheNewScreenWorking() throws Exception {
		// Logs out first so the screen starts as a visitor's, whatever earlier tests left.
		LoginManager.instance().logout();
		ShadowChoreographer.setPaused(true);
		final ActivityController<OptionsActivity> controller = Robolectric.buildActivity(OptionsActivity.class).setup();
		final OptionsActivity activity = controller.get();
		idle();
		activity.findViewById(R.id.linearLayoutPrefsHeader).performClick();
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonFacebookLogin).performClick();
		idle();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
				.putExtra(com.facebook.login.LoginManager.EXTRA_ID, "100004").putExtra(com.facebook.login.LoginManager.EXTRA_NAME, "Ana Reis"));
		OnlineTestSupport.waitFor(() -> DialogMaker.getDialog() != null && DialogMaker.getDialog().isShowing()
				&& activity.getString(R.string.facebook_connected).contentEquals(DialogMaker.getTextViewDescription().getText()), 20000);
		DialogMaker.getDialog().dismiss();
		idle();

		final List<Runnable> held = new ArrayList<>();
		// From here AsyncTasks are queued in held and not run, which keeps the logout pending
		// while the screen is rebuilt.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		activity.findViewById(R.id.linearLayoutPrefsHeader).performClick();
		idle();
		DialogMaker.getButton().performClick();
		// the screen is made again (e.g. turned) while the logout still runs, then the logout ends
		final Bundle state = new Bundle();
		// The old screen saves its state and is destroyed, and a new one is built from that state,
		// as a rotation would do.
		controller.pause().saveInstanceState(state).stop().destroy();
		final ActivityController<OptionsActivity> again = Robolectric.buildActivity(OptionsActivity.class).setup(state);
		idle();
		// Iterates over a copy, so a held task that queues another AsyncTask while running adds to
		// held without breaking the loop; tasks added that way are not run here.
		for (Runnable task : new ArrayList<>(held)) {
			task.run();
		}
		idle();
		assertFalse(PlayerProfile.instance().isLogged());
		// Pausing and resuming the new screen makes it refresh its header from the logged-out
		// profile. The check reads the new screen's view, not the destroyed one's.
		again.pause().resume();
		idle();
		assertEquals(activity.getString(R.string.hello_visitor),
				((TextView) again.get().findViewById(R.id.textViewPrefsTitleLine1)).getText().toString());
	}
}
