/*
 * Stand-in for the Facebook SDK 4.x (com.facebook.android:facebook-android-sdk), plain and
 * offline. Only the members the tree calls. The Facebook login screen is not written: LoginManager
 * starts it for a result and whoever plays the user answers it; an answer with an account makes
 * that account's access token (in the form standin.SignInToken documents) the current one. Graph
 * answers /me, its permissions and its friends for the current token; the game-request and share
 * screens are started for a result and answered as the login screen is; ShareDialog's instance
 * show and the app-invite dialog answer cancelled, and app events are accepted and dropped.
 * AccessToken: the current token, kept in the app's preferences as the SDK keeps it, so that it
 * outlives a restart; FacebookSdk.sdkInitialize reads it back.
 */
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
    private static final String PREFERENCES = "com.facebook.standin.AccessToken";
    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final Date expires;

    public AccessToken(String token, String userId, Set<String> permissions, Date expires) {
        this.token = token;
        this.userId = userId;
        this.permissions = permissions != null ? new HashSet<>(permissions) : Collections.<String>emptySet();
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        // Unlike the SDK, no token-changed broadcast goes out, so AccessTokenTracker hears
        // nothing.
        currentAccessToken = accessToken;
        Context context = FacebookSdk.getApplicationContext();
        if (context != null) {
            SharedPreferences.Editor saved = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().clear();
            if (accessToken != null) {
                saved.putString("token", accessToken.token).putString("userId", accessToken.userId)
                        .putString("permissions", TextUtils.join(",", accessToken.permissions));
            }
            saved.apply();
        }
    }

    /** The token saved by an earlier run, made the current one. */
    static void loadCurrentAccessToken(Context context) {
        SharedPreferences saved = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String token = saved.getString("token", null);
        if (token != null) {
            String permissions = saved.getString("permissions", "");
            // Expiry is not saved, so a restored token never expires, unlike the SDK, which keeps
            // it.
            currentAccessToken = new AccessToken(token, saved.getString("userId", null),
                    permissions.isEmpty() ? null : new HashSet<>(Arrays.asList(permissions.split(","))), null);
        }
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return Collections.unmodifiableSet(permissions);
    }

    public boolean isExpired() {
        return expires != null && new Date().after(expires);
    }
}
