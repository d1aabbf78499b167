/*
 * Stand-in for the Facebook SDK 4.x (com.facebook.android:facebook-android-sdk), plain and
 * offline. Only the members the tree calls. There is no Facebook account here: there is never an
 * access token, every login and dialog answers cancelled, graph requests answer with an error, and
 * app events are accepted and dropped. Answers come asynchronously on the main looper.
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

    public void show(AppInviteContent content) {
        cancel();
    }

    /** What an invite would answer on success (never, here). */
    public static final class Result {
    }
}
