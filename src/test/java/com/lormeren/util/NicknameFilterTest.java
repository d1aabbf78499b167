/*
 * Logs in a guest, then creates a second guest straight over HTTP to obtain a nickname that is
 * already held. It then drives NicknameFilter with plain views: each configureFilterActions call
 * acts on the current input and button state, verifying a name first and saving it once it is
 * available. The info text is polled until it stops showing the verifying message, which gives the
 * server's verdict.
 */
package com.lormeren.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galrelio.buraco.R;
import com.galrelio.multiplayer.OnlineTestSupport;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.player.GalrelioPlayerManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import standin.StandIns;

/**
 * Nickname change as the options' nickname dialog binds it: NicknameFilter verifies the
 * name with the portal stand-in, then saves it; a name another player holds is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class NicknameFilterTest {

	@BeforeClass
	public static void startStandIns() {
		StandIns.start();
	}

	@Test
	public void takenNicknameIsRefusedAndAFreeOneIsVerifiedThenSaved() throws Exception {
		ShadowChoreographer.setPaused(true);
		OnlineTestSupport.loginGuest();
		// The other guest's username is the taken name; its token is kept for the final check.
		final String taken = otherPlayersNickname();

		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final EditText input = new EditText(activity);
		final TextView info = new TextView(activity);
		final Button button = new Button(activity);
		final NicknameFilter filter = new NicknameFilter();
		// The setup calls run in this order before any action: views, reset text, then input
		// filters.
		filter.defineViews(activity, input, info, button);
		filter.setResetText();
		filter.defineInputFilters();

		input.setText(taken);
		filter.configureFilterActions();
		// The info shows the verifying text while the request runs, so any other text is the
		// verdict.
		OnlineTestSupport.waitFor(() -> !info.getText().toString().equals(activity.getString(R.string.verifying)), 30000);
		assertEquals(activity.getString(R.string.nick_already_used), info.getText().toString());

		// A refused name leaves the button on verify.
		assertEquals(activity.getString(R.string.verify), button.getText().toString());

		input.setText("Ana.Rosa");
		filter.configureFilterActions();
		OnlineTestSupport.waitFor(() -> info.getText().toString().equals(activity.getString(R.string.available_nick)), 30000);
		// An available name turns the button into save, so the next configureFilterActions call
		// saves instead of verifying.
		assertEquals(activity.getString(R.string.save), button.getText().toString());
		filter.configureFilterActions();
		// The save counts as done once the profile singleton holds the name; the player manager's
		// stored name is checked after that.
		OnlineTestSupport.waitFor(() -> "Ana.Rosa".equals(PlayerProfile.instance().getUsername()), 30000);
		assertEquals("Ana.Rosa", GalrelioPlayerManager.getUserName(activity));

		// the portal now holds the name: the other player is refused it
		assertTrue(verify("Ana.Rosa", otherToken).contains("\"successful\":false"));
	}

	/**
	 * Set by otherPlayersNickname and read by the final verify call, so that method must run
	 * first.
	 */
	private static String otherToken;

	/** A second guest on another device, logged in straight at the login stand-in. */
	private static String otherPlayersNickname() throws Exception {
		// A distinct advertising id makes the login server create a new guest, whose username and
		// authToken are taken from the answer.
		final JSONObject login = new JSONObject(http("POST", "login-service.example/site/mobile/login/guestconnect/v3",
				"advertisingId=other-device&applicationName=BURACO_REAL_ANDROID"));
		otherToken = login.getString("authToken");
		return login.getString("username");
	}

	private static String verify(final String nickname, final String token) throws Exception {
		// The nickname and token are inserted into the path as they are, without encoding.
		return http("GET", "portal.example/rest/mobile/profile/username/verify/" + nickname + "/" + token, null);
	}

	private static String http(final String method, final String path, final String form) throws Exception {
		// The path is appended to whatever local port the REST server got in this run.
		final HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + StandIns.rest().port() + "/" + path).openConnection();
		connection.setRequestMethod(method);
		// With a form, the connection sends a urlencoded body; GET calls pass null and send no
		// body.
		if (form != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		// With the \A delimiter, next() returns the whole body as one token; an empty body would
		// throw NoSuchElementException.
		try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
			return scanner.useDelimiter("\\A").next();
		}
	}
}
