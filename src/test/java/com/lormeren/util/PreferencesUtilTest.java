/*
 * Checks that PreferencesUtil stores values in the default shared preferences under the text of
 * the string resource passed as key. It also checks that a login token set through
 * GalrelioPlayerManager is gone after its logout.
 */
package com.lormeren.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galrelio.buraco.R;
import com.galrelio.player.GalrelioPlayerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesUtilTest {

    @Test
    public void anIntKeyIsStoredUnderTheTextOfItsStringResource() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(context);

        PreferencesUtil.savePreference(context, R.string.prefkey_walkthrough_quit_count, 2);
        PreferencesUtil.savePreference(context, R.string.prefkey_walkthrough_already_see, true);

        // Reading the raw preferences with the resource's text shows that the key is that text and
        // not the resource id.
        assertEquals(2, defaults.getInt(context.getString(R.string.prefkey_walkthrough_quit_count), 0));
        assertTrue(defaults.getBoolean(context.getString(R.string.prefkey_walkthrough_already_see), false));
        // The int getter resolves the same resource key and returns 2, not the default 0.
        assertEquals(2, PreferencesUtil.getIntPreference(context, R.string.prefkey_walkthrough_quit_count, 0));
    }

    @Test
    public void theLoginTokenSavedHereIsClearedByTheLogout() {
        Context context = RuntimeEnvironment.getApplication();

        GalrelioPlayerManager.setLoginToken(context, "web-token");
        assertEquals("web-token", GalrelioPlayerManager.getLoginToken(context));

        GalrelioPlayerManager.logout(context);
        // After logout, the token reads as null, not as an empty string.
        assertNull(GalrelioPlayerManager.getLoginToken(context));
    }
}
