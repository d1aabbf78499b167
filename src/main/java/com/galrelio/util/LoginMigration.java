package com.galrelio.util;

import android.content.Context;
import android.text.TextUtils;

import com.galrelio.player.CachedUserCredentials;
import com.galrelio.player.GalrelioPlayerManager;
import com.lormeren.util.Logger;

/**
 * Moves a login saved by an earlier version of the app into the cached credentials that the
 * social screens read. Earlier versions kept only the player id and the web token of the login
 * (GalrelioPlayerManager); the current login code also writes them to CachedUserCredentials.
 */
public class LoginMigration {

    private static final String TAG = "LoginMigration";

    /**
     * Runs at every start and does nothing once the cached credentials hold a web token, or when
     * no earlier login is saved.
     */
    public void handleLoginMigration(Context context) {
        CachedUserCredentials credentials = new CachedUserCredentials(context);
        // A cached web token means the current login code already wrote it, or the migration ran
        // before.
        if (!TextUtils.isEmpty(credentials.getWebAuthToken())) {
            return;
        }

        String loginToken = GalrelioPlayerManager.getLoginToken(context);
        String playerId = GalrelioPlayerManager.getPlayerId(context);
        // Both values are needed; a half-saved earlier login is left alone.
        if (TextUtils.isEmpty(loginToken) || TextUtils.isEmpty(playerId)) {
            return;
        }

        Logger.log(TAG, "Migrating the saved login of player " + playerId);
        // The cached auth token is kept as it is; only the web token and player id come from the
        // earlier login.
        credentials.saveCredentials(credentials.getAuthToken(), loginToken, playerId);
    }
}
