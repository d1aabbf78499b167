/*
 * Stand-in for the Facebook SDK 4.x (com.facebook.android:facebook-android-sdk), plain and
 * offline. Only the members the tree calls. There is no Facebook account here: there is never an
 * access token, every login and dialog answers cancelled, graph requests answer with an error, and
 * app events are accepted and dropped. Answers come asynchronously on the main looper.
 * ShareDialog: no Facebook app and no web dialog here: canShow is false and show answers onCancel.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public final class ShareDialog extends FacebookDialogBase<Sharer.Result> {

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return false;
    }

    public static void show(Activity activity, ShareContent shareContent) {
    }

    public void show(ShareContent content) {
        cancel();
    }
}
