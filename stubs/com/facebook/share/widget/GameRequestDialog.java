/*
 * Stand-in for the Facebook SDK 4.x (com.facebook.android:facebook-android-sdk), plain and
 * offline. Only the members the tree calls. There is no Facebook account here: there is never an
 * access token, every login and dialog answers cancelled, graph requests answer with an error, and
 * app events are accepted and dropped. Answers come asynchronously on the main looper.
 * GameRequestDialog: show answers onCancel.
 */
package com.facebook.share.widget;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog extends FacebookDialogBase<GameRequestDialog.Result> {

    public GameRequestDialog(Activity activity) {
    }

    public GameRequestDialog(Fragment fragment) {
    }

    public void show(GameRequestContent content) {
        cancel();
    }

    /** What a game request would answer on success (never, here). */
    public static final class Result {
    }
}
