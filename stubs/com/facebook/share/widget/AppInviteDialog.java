/*
 * Stand-in for the Facebook SDK 4.x (com.facebook.android:facebook-android-sdk), plain and
 * offline. Only the members the tree calls. The Facebook login screen is not written: LoginManager
 * starts it for a result and whoever plays the user answers it; an answer with an account makes
 * that account's access token (in the form standin.SignInToken documents) the current one. Graph
 * answers /me, its permissions and its friends for the current token; the game-request and share
 * screens are started for a result and answered as the login screen is; ShareDialog's instance
 * show and the app-invite dialog answer cancelled, and app events are accepted and dropped.
 * AppInviteDialog: canShow is false; show answers onCancel.
 */
package com.facebook.share.widget;

import androidx.fragment.app.Fragment;

import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog extends FacebookDialogBase<AppInviteDialog.Result> {

    public AppInviteDialog(Fragment fragment) {
    }

    public static boolean canShow() {
        return false;
    }

    /**
     * Cancels at once here, unlike the SDK, which shows the invite.
     */
    public void show(AppInviteContent content) {
        cancel();
    }

    /** What an invite would answer on success (never, here). */
    public static final class Result {
    }
}
