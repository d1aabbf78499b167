/*
 * Row view for one friend who can be invited. After its layout is inflated it looks up the avatar,
 * name, status and action button, and callers fill these through the setters. Every setter checks
 * its child for null, so calls made before inflation, or on a layout lacking an id, do nothing.
 * The action button switches between an enabled invite state and a disabled invited state, using
 * the stored context to read colors. In layout preview, SmartLayout is given a 720 by 1280 screen
 * size.
 */
package com.lormeren.social.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lormeren.smartlayout.SmartLayout;
import com.lormeren.smartlayout.view.LinearLayoutAutoSize;
import com.lormeren.social.R;
import com.loopj.android.image.SmartImageView;

public class InvitableFriendView extends LinearLayoutAutoSize {

    /**
     * Held only to read color resources in disableAcceptButton and enableAcceptButton.
     */
    private Context context;

    private SmartImageView avatarImageView;
    private TextView friendNameTextView;
    private TextView friendInfoTextView;
    private Button acceptButton;

    public InvitableFriendView(Context context) {
        super(context);
        this.context = context;
    }

    public InvitableFriendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public InvitableFriendView(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Children are looked up here, so every child field stays null until the inflated layout
     * finishes.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        this.avatarImageView =
                (SmartImageView) findViewById(R.id.imageViewFriendAvatar);
        this.friendNameTextView = (TextView) findViewById(R.id.textViewFriendName);
        this.friendInfoTextView = (TextView) findViewById(R.id.textViewFriendStatus);
        this.acceptButton = (Button) findViewById(R.id.buttonAction);
        if (isInEditMode()) {
            SmartLayout.setupSmartLayout(720, 1280);
        }
    }

    public void setFriendAvatarUrl(String friendAvatarUrl) {
        if (avatarImageView != null) {
            // Clears the old bitmap first so the previous image is not shown while the new URL
            // loads.
            this.avatarImageView.setImageBitmap(null);
            this.avatarImageView.setImageUrl(friendAvatarUrl);
        }
    }

    public void setFriendName(String friendName) {
        if (friendNameTextView != null) {
            this.friendNameTextView.setText(friendName);
        }
    }

    public void setFriendInfo(String friendInfo) {
        if (friendInfoTextView != null) {
            this.friendInfoTextView.setText(friendInfo);
        }
    }

    public void setAcceptButtonOnClickListener(View.OnClickListener acceptButtonOnClickListener) {
        if (acceptButton != null) {
            this.acceptButton.setOnClickListener(acceptButtonOnClickListener);
        }
    }

    /**
     * Null until onFinishInflate has found the button.
     */
    public Button getAcceptButton() {
        return acceptButton;
    }

    public void disableAcceptButton() {
        if (acceptButton != null) {
            // Turns off both clickable and enabled, then swaps text and color; enableAcceptButton
            // reverses the same four settings.
            acceptButton.setClickable(false);
            acceptButton.setEnabled(false);
            acceptButton.setText(R.string.gs_facebook_button_invited);
            acceptButton.setTextColor(context.getResources().getColor(R.color.gs_color_transparent_white));
        }
    }

    public void enableAcceptButton() {
        if (acceptButton != null) {
            acceptButton.setClickable(true);
            acceptButton.setEnabled(true);
            acceptButton.setText(R.string.gs_facebook_button_invite);
            acceptButton.setTextColor(context.getResources().getColor(R.color.gs_color_almost_white));
        }
    }
}
