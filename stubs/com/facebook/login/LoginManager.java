/*
 * Stand-in for the Facebook SDK 4.x (com.facebook.android:facebook-android-sdk), plain and
 * offline. Only the members the tree calls. The Facebook login screen is not written: LoginManager
 * starts it for a result and whoever plays the user answers it; an answer with an account makes
 * that account's access token (in the form standin.SignInToken documents) the current one. Graph
 * answers /me, its permissions and its friends for the current token; the game-request and share
 * screens are started for a result and answered as the login screen is; ShareDialog's instance
 * show and the app-invite dialog answer cancelled, and app events are accepted and dropped.
 * LoginManager: a login starts the Facebook login screen (ACTION_LOGIN) for a result with
 * REQUEST_CODE, which the activity forwards to its CallbackManager. RESULT_OK with EXTRA_ID (and
 * EXTRA_NAME, EXTRA_EMAIL, and the account's friends: EXTRA_FRIENDS who play the game and
 * EXTRA_INVITABLE_FRIENDS who do not yet, each id, name, id, name...) makes that account's token,
 * with the permissions asked, the current one and calls onSuccess; a cancel, or an answer without
 * an account, calls onCancel.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import standin.SignInToken;

public class LoginManager {
    /** The login screen's intent action and request code, and the answer's account extras. */
    public static final String ACTION_LOGIN = "com.facebook.standin.LOGIN";
    public static final int REQUEST_CODE = 64206;
    public static final String EXTRA_ID = "com.facebook.standin.ID";
    public static final String EXTRA_NAME = "com.facebook.standin.NAME";
    public static final String EXTRA_EMAIL = "com.facebook.standin.EMAIL";
    public static final String EXTRA_FRIENDS = "com.facebook.standin.FRIENDS";
    public static final String EXTRA_INVITABLE_FRIENDS = "com.facebook.standin.INVITABLE_FRIENDS";

    private static LoginManager instance;
    private Collection<String> asked = Collections.emptyList();

    LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * A manager not from Factory.create throws ClassCastException here; the SDK throws
     * FacebookException.
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).registerCallback(REQUEST_CODE, (resultCode, data) -> onLoginResult(resultCode, data, callback));
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        asked = permissions;
        activity.startActivityForResult(new Intent(ACTION_LOGIN), REQUEST_CODE);
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        asked = permissions;
        fragment.startActivityForResult(new Intent(ACTION_LOGIN), REQUEST_CODE);
    }

    public void logOut() {
        // Only the token is cleared; the SDK also clears the current profile.
        AccessToken.setCurrentAccessToken(null);
    }

    private boolean onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        String id = data == null ? null : data.getStringExtra(EXTRA_ID);
        if (resultCode != Activity.RESULT_OK || id == null) {
            callback.onCancel();
            return true;
        }
        // Every permission asked counts as granted; none is ever declined here.
        Set<String> granted = new HashSet<>(asked);
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (current != null && id.equals(current.getUserId())) {
            granted.addAll(current.getPermissions());
        }
        String token = SignInToken.make("facebook", "id", id, "name", data.getStringExtra(EXTRA_NAME), "email", data.getStringExtra(EXTRA_EMAIL),
                "friends", SignInToken.form(friends(data, EXTRA_FRIENDS)), "invitable", SignInToken.form(friends(data, EXTRA_INVITABLE_FRIENDS)));
        AccessToken.setCurrentAccessToken(new AccessToken(token, id, granted, null));
        callback.onSuccess(new LoginResult());
        return true;
    }

    private static String[] friends(Intent data, String extra) {
        String[] friends = data.getStringArrayExtra(extra);
        return friends != null ? friends : new String[0];
    }
}
