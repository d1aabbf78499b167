/*
 * Checks that LoginMigration copies a player id and login token stored through
 * GalrelioPlayerManager into CachedUserCredentials when those credentials are empty.
 */
package com.galrelio.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.galrelio.player.CachedUserCredentials;
import com.galrelio.player.GalrelioPlayerManager;
import com.lormeren.util.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginMigrationTest {

    @Test
    public void anEarlierLoginReachesTheCachedCredentialsOnlyWhenTheyHaveNone() {
        Context context = RuntimeEnvironment.getApplication();
        Logger.createLogger(context);
        GalrelioPlayerManager.setPlayerId("player-7", context);
        GalrelioPlayerManager.setLoginToken(context, "old-token");

        new LoginMigration().handleLoginMigration(context);

        CachedUserCredentials credentials = new CachedUserCredentials(context);
        assertEquals("old-token", credentials.getWebAuthToken());
        assertEquals("player-7", credentials.getGalrelioUserId());

        // The old token is still stored in GalrelioPlayerManager here. Reading new-token after a
        // second migration therefore proves that the migration leaves existing credentials alone.
        credentials.saveCredentials("auth", "new-token", "player-8");
        new LoginMigration().handleLoginMigration(context);
        assertEquals("new-token", credentials.getWebAuthToken());
    }
}
