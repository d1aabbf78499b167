/*
 * Stand-in for the Facebook SDK 4.x (com.facebook.android:facebook-android-sdk), plain and
 * offline. Only the members the tree calls. The Facebook login screen is not written: LoginManager
 * starts it for a result and whoever plays the user answers it; an answer with an account makes
 * that account's access token (in the form standin.SignInToken documents) the current one. Graph
 * answers /me, its permissions and its friends for the current token; the game-request and share
 * screens are started for a result and answered as the login screen is; ShareDialog's instance
 * show and the app-invite dialog answer cancelled, and app events are accepted and dropped.
 * GameRequestDialog: show starts the game-request screen (ACTION_GAME_REQUEST, with the recipients
 * in EXTRA_RECIPIENTS) for a result with REQUEST_CODE, which the activity or fragment forwards to its
 * CallbackManager: RESULT_OK (the request sent) calls onSuccess, anything else onCancel.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;

public class GameRequestDialog {
    /** The game-request screen's intent action, its recipients extra and its request code. */
    public static final String ACTION_GAME_REQUEST = "com.facebook.standin.GAME_REQUEST";
    public static final String EXTRA_RECIPIENTS = "com.facebook.standin.RECIPIENTS";
    public static final int REQUEST_CODE = 64213;

    private final Activity activity;
    private final Fragment fragment;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public GameRequestDialog(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        ((CallbackManager.Impl) callbackManager).registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) {
                // The Result passed on is empty, unlike the SDK's, which carries the request id
                // and recipients.
                callback.onSuccess(new Result());
            } else {
                // Any other result code gives onCancel; onError, which the SDK calls on failure,
                // is never called here.
                callback.onCancel();
            }
            return true;
        });
    }

    public void show(GameRequestContent content) {
        Intent screen = new Intent(ACTION_GAME_REQUEST);
        if (content.getRecipients() != null) {
            screen.putStringArrayListExtra(EXTRA_RECIPIENTS, new ArrayList<>(content.getRecipients()));
        }
        if (fragment != null) {
            fragment.startActivityForResult(screen, REQUEST_CODE);
        } else {
            activity.startActivityForResult(screen, REQUEST_CODE);
        }
    }

    /** What a sent game request answers. */
    public static final class Result {
    }
}
