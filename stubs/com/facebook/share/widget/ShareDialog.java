/*
 * Stand-in for the Facebook SDK 4.x (com.facebook.android:facebook-android-sdk), plain and
 * offline. Only the members the tree calls. The Facebook login screen is not written: LoginManager
 * starts it for a result and whoever plays the user answers it; an answer with an account makes
 * that account's access token (in the form standin.SignInToken documents) the current one. Graph
 * answers /me, its permissions and its friends for the current token; the game-request and share
 * screens are started for a result and answered as the login screen is; ShareDialog's instance
 * show and the app-invite dialog answer cancelled, and app events are accepted and dropped.
 * ShareDialog: as on a phone with the Facebook app, canShow is true for link and media content.
 * The static show starts Facebook's share screen (ACTION_SHARE) for a result with REQUEST_CODE;
 * the intent carries the link (EXTRA_LINK), the quote (EXTRA_QUOTE) and the hashtag (EXTRA_HASHTAG),
 * or for media content the number of photos (EXTRA_PHOTOS), whose bitmaps do not travel. Whoever
 * plays the user answers the screen. The instance show answers onCancel.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareMediaContent;

public final class ShareDialog extends FacebookDialogBase<Sharer.Result> {
    /** The share screen's intent action, its extras and its request code. */
    public static final String ACTION_SHARE = "com.facebook.standin.SHARE";
    public static final String EXTRA_LINK = "com.facebook.standin.LINK";
    public static final String EXTRA_QUOTE = "com.facebook.standin.QUOTE";
    public static final String EXTRA_HASHTAG = "com.facebook.standin.HASHTAG";
    public static final String EXTRA_PHOTOS = "com.facebook.standin.PHOTOS";
    public static final int REQUEST_CODE = 64207;

    public ShareDialog(Activity activity) {
    }

    /**
     * This is a fixed answer, where the SDK checks what the installed Facebook app can show.
     */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return contentType == ShareLinkContent.class || contentType == ShareMediaContent.class;
    }

    public static void show(Activity activity, ShareContent shareContent) {
        Intent screen = new Intent(ACTION_SHARE);
        if (shareContent.getShareHashtag() != null) {
            screen.putExtra(EXTRA_HASHTAG, shareContent.getShareHashtag().getHashtag());
        }
        if (shareContent instanceof ShareLinkContent) {
            ShareLinkContent link = (ShareLinkContent) shareContent;
            if (link.getContentUrl() != null) {
                screen.putExtra(EXTRA_LINK, link.getContentUrl().toString());
            }
            screen.putExtra(EXTRA_QUOTE, link.getQuote());
        } else if (shareContent instanceof ShareMediaContent) {
            screen.putExtra(EXTRA_PHOTOS, ((ShareMediaContent) shareContent).getMedia().size());
        }
        activity.startActivityForResult(screen, REQUEST_CODE);
    }

    /**
     * Nothing is shown and the callback gets onCancel, where the SDK would open the share dialog.
     */
    public void show(ShareContent content) {
        cancel();
    }
}
