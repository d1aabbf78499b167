/*
 * Checks what a new MainScreenActivity does with a saved login when
 * BaseMenuActivity.verifyForLogin is set. A saved guest login brings back the same player id. A
 * saved e-mail login that the back end refuses leaves no one logged in and no guest login saved.
 * setUp fakes a connected Wi-Fi network through the ConnectivityManager shadow and resets the
 * static menu flags, which persist between tests in one JVM. Both tests wait on LoginManager's
 * running flag instead of a fixed delay.
 */
package com.galrelio.multiplayer.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.galrelio.menu.BaseMenuActivity;
import com.galrelio.menu.MainScreenActivity;
import com.galrelio.multiplayer.OnlineTestSupport;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;

import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandIns;

/** Auto-login from the saved login when a menu opens, against the REST stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {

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
		// Reset so that a window request from an earlier test does not carry into this one.
		BaseMenuActivity.isRequestedNewWindow = false;
		// the first menu of a run checks the saved login (the main screen turns it off after itself)
		BaseMenuActivity.verifyForLogin = true;
	}

	@Test
	public void savedGuestLoginLogsTheSameGuestInWhenTheMainScreenOpens() throws Exception {
		OnlineTestSupport.loginGuest();
		// Kept to compare with the id that the auto-login restores.
		final String guest = PlayerProfile.instance().getId();
		assertNotNull(guest);
		// a new run: the profile is empty, the saved login stays
		PlayerProfile.instance().clear(RuntimeEnvironment.getApplication());
		assertFalse(PlayerProfile.instance().isLogged());

		Robolectric.buildActivity(MainScreenActivity.class).setup();
		// Also waiting for the login to stop running means the profile read below is the final
		// one.
		OnlineTestSupport.waitFor(() -> PlayerProfile.instance().isLogged() && !LoginManager.instance().isLoginRunning(), 30000);
		assertEquals(guest, PlayerProfile.instance().getId());
		assertFalse(BaseMenuActivity.verifyForLogin);
	}

	@Test
	public void savedEmailLoginThatTheBackEndRefusesLeavesThePlayerLoggedOut() throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		// Clears guest state left by the other test in this class, so only the e-mail login is
		// saved.
		if (PlayerProfile.instance().isLogged()) {
			PlayerProfile.instance().clear(context);
		}
		LoginSavedManager.saveLoginGalrelio(context, "ana@mail.example", "secret");

		Robolectric.buildActivity(MainScreenActivity.class).setup();
		// the e-mail login is tried (not the guest one) and refused; its busy flag is released
		OnlineTestSupport.waitFor(() -> !LoginManager.instance().isLoginRunning(), 30000);
		// Five 200 ms idles of the main looper run the UI work posted after the refused login
		// ends.
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
		assertFalse(PlayerProfile.instance().isLogged());
		// The refusal does not fall back to creating a guest login.
		assertFalse(LoginSavedManager.hasLoginGuest(context));
	}
}
