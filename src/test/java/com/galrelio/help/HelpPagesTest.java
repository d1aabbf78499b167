/*
 * Robolectric tests of the help screens. They check the URL each screen loads, and that the two
 * remote pages answer 200 from localhost while the other two load from the app's assets. A load
 * error shows a dialog, and only its dismissal finishes the screen. The in-game options panel
 * opens the rules and the walkthrough's help button opens the FAQ. Each test pauses the
 * Choreographer and steps the main looper with idle, so posted work runs before the checks.
 */
package com.galrelio.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.galrelio.buraco.R;
import com.galrelio.buraco.options.menu.IOptionsMenuClickHandler;
import com.galrelio.buraco.options.menu.OptionsMenuView;
import com.galrelio.buraco.walkthrough.WalkthroughActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class HelpPagesTest {

	@BeforeClass
	public static void startStandIns() {
		StandIns.start();
	}

	private static void idle() {
		// Moves the main looper 600 ms of simulated time ahead, running dialogs, finishes and
		// starts that were posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	private static String loaded(Activity page) {
		// Reads the URL last given to the WebView with id webview, which each help screen here is
		// expected to have.
		return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	private static String fetch(String url) throws Exception {
		// A blocking GET that fails the test on any code other than 200 and returns the body
		// decoded as UTF-8.
		final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, connection.getResponseCode());
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void rulesAndFaqComeFromThePortalStandInAndTheOtherPagesFromTheAssets() throws Exception {
		ShadowChoreographer.setPaused(true);
		final String rules = loaded(Robolectric.buildActivity(RulesActivity.class).setup().get());
		assertTrue(rules, rules.startsWith("http://localhost:"));
		assertTrue(fetch(rules).contains("rules"));
		final String faq = loaded(Robolectric.buildActivity(FAQActivity.class).setup().get());
		// The FAQ URL names the app in its path and passes the version as a query parameter, and
		// the fetched page echoes that version.
		assertTrue(faq, faq.contains("/portal.example/site/apps/faq/BURACO_REAL_ANDROID") && faq.contains("version=2.5.8"));
		assertTrue(fetch(faq).contains("2.5.8"));
		assertEquals("file:///android_asset/jogar-sozinho.html", loaded(Robolectric.buildActivity(PlayingWithBotsActivity.class).setup().get()));
		assertEquals("file:///android_asset/jogando-online.html", loaded(Robolectric.buildActivity(PlayingOnlineActivity.class).setup().get()));
	}

	@Test
	public void aPageThatFailsShowsAnErrorWhoseClosingLeavesTheScreen() {
		ShadowChoreographer.setPaused(true);
		final RulesActivity page = Robolectric.buildActivity(RulesActivity.class).setup().get();
		final WebView webView = page.findViewById(R.id.webview);
		// -2 is WebViewClient.ERROR_HOST_LOOKUP, the same error the feedback test raises, here
		// reported on the rules URL.
		shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "host lookup", loaded(page));
		idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The dialog alone leaves the screen open; the finish comes only from the dismissal below.
		assertFalse(page.isFinishing());
		ShadowDialog.getLatestDialog().dismiss();
		idle();
		assertTrue(page.isFinishing());
	}

	@Test
	public void theInGamePanelHelpButtonOpensTheRules() {
		ShadowChoreographer.setPaused(true);
		// A plain Activity hosts the panel, so the intent the help button starts is recorded on
		// it.
		final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// Every handler method is empty because the help button calls none of them.
		final OptionsMenuView panel = new OptionsMenuView(game, new IOptionsMenuClickHandler() {
			public void onChangeTable(int table) { }
			public void onChangeSpeed(String onSpeed) { }
			public void onChangeDeck(int deck) { }
			public void onChangeOrientation(int orientation) { }
			public void onSurrender() { }
		});
		panel.setupViews();
		panel.findViewById(R.id.preference_help).performClick();
		idle();
		assertEquals(RulesActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theWalkthroughHelpOpensTheFaq() {
		ShadowChoreographer.setPaused(true);
		final WalkthroughActivity walkthrough = Robolectric.buildActivity(WalkthroughActivity.class).setup().get();
		idle();
		// Clicks Next three times (page = 1, 2, 3), idling after each, before the help button is
		// used.
		for (int page = 1; page < 4; page++) {
			walkthrough.findViewById(R.id.buttonNext).performClick();
			idle();
		}
		// Drops the intents the walkthrough started earlier, so the one read afterwards comes from
		// the help button.
		shadowOf(walkthrough).clearNextStartedActivities();
		walkthrough.findViewById(R.id.buttonHelp).performClick();
		idle();
		final Intent next = shadowOf(walkthrough).getNextStartedActivity();
		assertEquals(FAQActivity.class.getName(), next.getComponent().getClassName());
	}
}
