/*
 * Stand-in for the Facebook SDK 4.x (com.facebook.android:facebook-android-sdk), plain and
 * offline. Only the members the tree calls. There is no Facebook account here: there is never an
 * access token, every login and dialog answers cancelled, graph requests answer with an error, and
 * app events are accepted and dropped. Answers come asynchronously on the main looper.
 * FacebookDialogBase: what the share, game request and invite dialogs have in common: show answers
 * onCancel.
 */
package com.facebook.share.widget;

import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

abstract class FacebookDialogBase<RESULT> {
    private FacebookCallback<RESULT> callback;

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback) {
        this.callback = callback;
    }

    void cancel() {
        final FacebookCallback<RESULT> c = callback;
        if (c != null) {
            new Handler(Looper.getMainLooper()).post(c::onCancel);
        }
    }
}
