/*
 * Shows a challenge invitation as an overlay inside a given root view and reports the player's
 * choice. show() builds or reuses the layout, enables it, slides it in with
 * TopNotificationAnimation and scales the message balloon up with an overshoot. A button tap
 * disables the dialog so only the first tap counts, plays the DialogView press animation, then
 * forwards to the IDialogActions callback and closes. close() plays the hide animation while
 * shrinking the balloon, and removes the dialog view from the root once hiding ends. Subclasses
 * extend buildView to fill in text.
 */
package com.lormeren.social.view.dialog.challenge_invitation;

import android.animation.Animator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.TextView;

import com.lormeren.animation.CoreViewAnimation;
import com.lormeren.animation.TopNotificationAnimation;
import com.lormeren.smartlayout.view.SmartImageViewAutoSize;
import com.lormeren.social.R;
import com.lormeren.social.challenge.ChallengeBundle;
import com.lormeren.social.model.MatchChallenge;
import com.lormeren.social.view.dialog.DialogView;
import com.lormeren.social.view.dialog.IDialogActions;
import com.lormeren.social.view.dialog.IDialogLifeCycle;

public class DialogChallengeInvitation extends DialogView implements IDialogLifeCycle, IDialogActions {

	protected Context context;
	/**
	 * Must be a ViewGroup, since it is the parent the layout is inflated into and removed from.
	 */
	protected View viewRoot;
    protected View dialog;
    private View messageBalloon;
    private Button buttonOk;
    private Button buttonDisagree;

    /**
     * Handed to the show animation in show(); this class never assigns it, so only subclasses can
     * set it.
     */
    protected Animator.AnimatorListener dialogAnimatorListener;
    
    private TopNotificationAnimation topNotificationAnimation;
    
    /**
     * Receives the player's choice before the dialog starts closing.
     */
    private IDialogActions iDialogActions;
    protected MatchChallenge matchChallenge;
    private ChallengeBundle challengeBundle;

    /**
     * The balloon grows from 0.4 to 1.0 on show and shrinks back from 1.0 to 0.4 on close, each
     * over 1200 ms.
     */
    private float initialScale = 0.4f;
    private float finalScale = 1.0f;
    private long balloonScaleDuration = 1200;

    public DialogChallengeInvitation(Context pcontext,View pViewRoot,MatchChallenge pmatchChallenge, ChallengeBundle challengeBundle, IDialogActions pDialogActions){
        iDialogActions = pDialogActions;
        context = pcontext;
        viewRoot = pViewRoot;
        matchChallenge = pmatchChallenge;
        this.challengeBundle = challengeBundle;
    }

    protected void buildView(){
        // Reuses a dialog already present under the root, otherwise inflates the layout into the
        // root. With attachToRoot true, inflate returns the root itself, so the dialog is then
        // found inside it by id.
        if((dialog = viewRoot.findViewById(R.id.dialogChallengeInvitationReceived)) == null){
            View dialog_challenge_invitation_received = LayoutInflater.from(context).inflate(R.layout.gs_dialog_challenge_invitation_received, (ViewGroup) viewRoot,true);
            dialog = dialog_challenge_invitation_received.findViewById(R.id.dialogChallengeInvitationReceived);
        }

        // Kept hidden until show() makes it visible after setup.
        dialog.setVisibility(View.GONE);

        buttonOk = (Button) dialog.findViewById(R.id.btn_buttonPositive);
        
        buttonOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View pView) {
                // The dialog's enabled flag is a one-shot guard shared by both buttons. The first
                // tap clears it, so further taps during the press animation are ignored, and
                // show() sets it again.
                if(dialog.isEnabled()) {
                    dialog.setEnabled(false);
                    animateButton(pView, new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator paramAnimator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator paramAnimator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator paramAnimator) {
                            onClickAgree();
                        }

                        @Override
                        public void onAnimationCancel(Animator paramAnimator) {
                        }
                    });
                }
            }
        });

        buttonDisagree = (Button) dialog.findViewById(R.id.btn_buttonNegative);
        buttonDisagree.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View pView) {
                if(dialog.isEnabled()) {
                    dialog.setEnabled(false);
                    animateButton(pView, new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator paramAnimator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator paramAnimator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator paramAnimator) {
                            onClickDisagree();
                        }

                        @Override
                        public void onAnimationCancel(Animator paramAnimator) {
                        }
                    });
                }
            }
        });

        messageBalloon = dialog.findViewById(R.id.messageBalloon);

        SmartImageViewAutoSize imageAvatar = (SmartImageViewAutoSize) dialog.findViewById(R.id.imageViewFriendAvatar);
        // The challenger must be set, since its picture URL is read here unconditionally.
        imageAvatar.setImageUrl(matchChallenge.getChallenger().getPictureUrl());

        // The bottom info panel is only made visible and filled when a bundle was given.
        if (challengeBundle != null) {
            setInfoPanelText(challengeBundle.getExtraInfo());
        }

        // Created only here, so a close() before any show() finds it null and does nothing.
        topNotificationAnimation = new TopNotificationAnimation(dialog.findViewById(R.id.container), dialog.findViewById(R.id.dialogBackground));

    }

    /**
     * After removal the id lookup in buildView fails, so the next show inflates a new layout.
     */
    private void removeDialog() {
        ((ViewGroup)viewRoot).removeView(dialog);
    }

    private void setInfoPanelText(String text) {
        View panelBottom = dialog.findViewById(R.id.panelBottom);

        panelBottom.setVisibility(View.VISIBLE);

        TextView textView = (TextView) dialog.findViewById(R.id.textViewPanelBottom);
        textView.setText(text);
    }



    @Override
    public void onClickAgree() {
        // The callback runs first, then close starts the hide animation.
        iDialogActions.onClickAgree();
        close();
    }

    @Override
    public void onClickDisagree() {
        iDialogActions.onClickDisagree();
        close();
    }

    private void startBalloonAnimation(float fromScale, float toScale) {
        CoreViewAnimation coreViewAnimation = new CoreViewAnimation(messageBalloon);
        // With a null listener nothing waits for the balloon; removal is driven only by the hide
        // animation.
        coreViewAnimation.scaleAnimation(fromScale, toScale).start(balloonScaleDuration, null, new OvershootInterpolator());
    }

    @Override
    public void show() {
        // buildView runs on every show, reattaching listeners and creating a new
        // TopNotificationAnimation.
        buildView();
        dialog.setEnabled(true);
        dialog.setVisibility(View.VISIBLE);
        topNotificationAnimation.startShowAnimation(dialogAnimatorListener);
        startBalloonAnimation(initialScale, finalScale);
    }

    @Override
    public void close() {

        if (topNotificationAnimation != null) {
            topNotificationAnimation.startHideAnimation(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    removeDialog();
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            // Runs alongside the hide animation rather than after it.
            startBalloonAnimation(finalScale, initialScale);
        }
    }
    
    public boolean isShown(){
        // View.isShown is true only while the dialog and all its ancestors are visible and
        // attached, so this is false before show and after removal.
        return dialog != null && dialog.isShown();
    }

}
