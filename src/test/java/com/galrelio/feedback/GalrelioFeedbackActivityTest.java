/*
 * Robolectric tests of the feedback screen. Once built, the screen has loaded a form URL on a
 * localhost port that answers 200, and that page carries help links. The follow helper builds a
 * fresh screen and hands one link to the WebView's client as a navigation would. It then lets the
 * main looper run and returns the class of the activity that was started. Help links start a help
 * screen and finish this one, load a bundled page in the same WebView, or show an error dialog.
 * Dialogs are read through ShadowDialog's latest dialog, so the checks compare dialogs by
 * identity.
 */
package com.galrelio.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galrelio.buraco.R;
import com.galrelio.help.FAQActivity;
import com.galrelio.help.PlayingOnlineActivity;
import com.galrelio.help.PlayingWithBotsActivity;
import com.galrelio.help.RulesActivity;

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
public class GalrelioFeedbackActivityTest {

	/**
	 * Runs once for the class, before any test. The form URL and the page fetched in the first
	 * test depend on what StandIns.start sets up.
	 */
	@BeforeClass
	public static void startStandIns() {
		StandIns.start();
	}

	private static void idle() {
		// Advances the paused main looper by 600 ms of simulated time, so posted and delayed work
		// such as showing a dialog or finishing runs. Without it, the checks would see the state
		// from before those handlers ran.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	private static GalrelioFeedbackActivity open() {
		// With the Choreographer paused, frame callbacks advance only with the looper clock that
		// idle moves, so a screen's frame work does not run outside the test's control.
		ShadowChoreographer.setPaused(true);
		return Robolectric.buildActivity(GalrelioFeedbackActivity.class).setup().get();
	}

	private static WebView webView(GalrelioFeedbackActivity feedback) {
		return feedback.findViewById(R.id.webview);
	}

	/** Follows a link of the page as the WebView would and returns the screen it starts. */
	private static String follow(String link) {
		final GalrelioFeedbackActivity feedback = open();
		final WebView webView = webView(feedback);
		// Calls the client's shouldOverrideUrlLoading directly, the hook a WebView uses when the
		// page navigates. Its return value is not checked; only the effects are.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link);
		idle();
		// A link that opens another screen also finishes the feedback screen.
		assertTrue(feedback.isFinishing());
		// Each call builds a new screen, so the first started intent on it is the one the link
		// caused.
		return shadowOf(feedback).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void theFormComesFromThePortalStandInWithItsHelpLinks() throws Exception {
		// getLastLoadedUrl is the URL the activity gave to loadUrl while it was being set up.
		final String url = shadowOf(webView(open())).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://localhost:") && url.contains("/portal.example/mobile/feedback/send.do?action=init&game=BURACO&"));
		// The app name and the version go into the query. Version 2.5.8 with code 162 in
		// parentheses, percent-encoded, matches the version entry shown by OptionsActivityTest.
		assertTrue(url, url.contains("&appName=BURACO_REAL_ANDROID") && url.contains("&appVersion=2.5.8%28162%29"));
		// A real HTTP request from the test JVM to the localhost port; a 200 means the form is
		// being served there.
		final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, connection.getResponseCode());
		try (InputStream in = connection.getInputStream()) {
			final String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			// The page must offer the faq help link, which the next test follows.
			assertTrue(page, page.contains("jogatinahelp://faq"));
		}
	}

	@Test
	public void helpLinksOpenTheHelpPages() {
		assertEquals(FAQActivity.class.getName(), follow("jogatinahelp://faq"));
		assertEquals(RulesActivity.class.getName(), follow("jogatinahelp://regras"));
		assertEquals(PlayingWithBotsActivity.class.getName(), follow("jogatinahelp://jogar-sozinho"));
		assertEquals(PlayingOnlineActivity.class.getName(), follow("jogatinahelp://jogando-online"));

		// the general help is a page that ships with the app, shown in the same WebView
		final GalrelioFeedbackActivity feedback = open();
		final WebView webView = webView(feedback);
		// The ajuda link stays inside the screen: the WebView switches to the asset page and the
		// activity is not finishing.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "jogatinahelp://ajuda");
		assertEquals("file:///android_asset/ajuda.html", shadowOf(webView).getLastLoadedUrl());
		assertFalse(feedback.isFinishing());
	}

	@Test
	public void anUnknownHelpPageOrAFailedLoadShowsAnErrorThatClosesTheScreen() {
		final GalrelioFeedbackActivity unknown = open();
		// A help link with an unknown host starts nothing and shows a dialog.
		shadowOf(webView(unknown)).getWebViewClient().shouldOverrideUrlLoading(webView(unknown), "jogatinahelp://nowhere");
		idle();
		// Kept so that later steps can check whether a newer dialog has appeared.
		final Dialog invalid = ShadowDialog.getLatestDialog();
		assertTrue(invalid.isShowing());
		assertNull(shadowOf(unknown).getNextStartedActivity());

		// the help scheme's own load error is no error for the user; a host that cannot be reached is
		final GalrelioFeedbackActivity feedback = open();
		final WebView webView = webView(feedback);
		final WebViewClient client = shadowOf(webView).getWebViewClient();
		// An unsupported-scheme error for a help link raises no dialog, so the latest dialog is
		// still the one from the unknown link.
		client.onReceivedError(webView, WebViewClient.ERROR_UNSUPPORTED_SCHEME, "unsupported", "jogatinahelp://faq");
		idle();
		assertTrue(ShadowDialog.getLatestDialog() == invalid);
		// A host-lookup error on the form URL itself shows a new dialog.
		client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "host lookup", shadowOf(webView).getLastLoadedUrl());
		idle();
		final Dialog error = ShadowDialog.getLatestDialog();
		assertTrue(error != invalid && error.isShowing());
		// Dismissing that error dialog is what finishes the screen.
		error.dismiss();
		idle();
		assertTrue(feedback.isFinishing());
	}
}
