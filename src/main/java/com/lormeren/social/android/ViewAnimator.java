/*
 * Replaces the view's click listener with one that plays a short scale bounce and runs the given
 * action only when the animation ends, so the action always starts after the bounce.
 */
package com.lormeren.social.android;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.OvershootInterpolator;

/**
 * Button feedback of the social screens.
 */
public class ViewAnimator {

    private static final float PRESSED_SCALE = 0.9f;
    /**
     * In milliseconds, as AnimatorSet.setDuration takes it.
     */
    private static final long BOUNCE_DURATION = 250;

    /**
     * A tap makes the view bounce (down to 0.9 and back past 1 with an overshoot) and then runs the
     * click action; taps during the bounce are ignored.
     */
    public void addBounceAnimation(Context context, final View view, final Runnable click) {
        view.setOnClickListener(new View.OnClickListener() {
            // Set when a bounce starts and cleared in onAnimationEnd; each call to this method
            // gets its own flag.
            private boolean bouncing;

            @Override
            public void onClick(View v) {
                if (bouncing) {
                    return;
                }
                bouncing = true;
                AnimatorSet bounce = new AnimatorSet();
                // Both axes start at 0.9, so the view jumps shrunk at once, then grows back past 1
                // and settles.
                bounce.playTogether(
                        ObjectAnimator.ofFloat(view, View.SCALE_X, PRESSED_SCALE, 1f),
                        ObjectAnimator.ofFloat(view, View.SCALE_Y, PRESSED_SCALE, 1f));
                bounce.setDuration(BOUNCE_DURATION);
                bounce.setInterpolator(new OvershootInterpolator());
                bounce.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Cleared before the action runs, so the view takes taps again while the
                        // action is running.
                        bouncing = false;
                        if (click != null) {
                            click.run();
                        }
                    }
                });
                bounce.start();
            }
        });
    }
}
