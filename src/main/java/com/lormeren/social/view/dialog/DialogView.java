/*
 * Base for dialogs that gives their buttons a press effect.
 */
package com.lormeren.social.view.dialog;

import android.animation.Animator;
import android.view.View;

import com.lormeren.animation.CoreViewAnimation;

public class DialogView{

    private float buttonInitialScale = 1;
    private float buttonFinalScale = 0.9f;
    private long buttonAnimationDuration = 200;

    /**
     * Shrinks the view from scale 1 to 0.9 over 200 ms, and only when that ends grows it back from
     * 0.9 to 1 over another 200 ms. The caller's listener is attached to the second half alone, so
     * its onAnimationEnd fires after about 400 ms, once the button is back to full size.
     */
    protected void animateButton(View pView,final Animator.AnimatorListener pAnimatorListener) {

        // Built up front but started only from the shrink's end callback; it is final so the inner
        // listener can reach it.
        final CoreViewAnimation scaleUp = new CoreViewAnimation(pView);
        scaleUp.scaleAnimation(buttonFinalScale, buttonInitialScale);

        CoreViewAnimation scaleDown = new CoreViewAnimation(pView);
        scaleDown.scaleAnimation(buttonInitialScale, buttonFinalScale).start(buttonAnimationDuration, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator paramAnimator) {
            }

            @Override
            public void onAnimationRepeat(Animator paramAnimator) {
            }

            @Override
            public void onAnimationEnd(Animator paramAnimator) {
                scaleUp.start(buttonAnimationDuration, pAnimatorListener, null);
            }

            @Override
            public void onAnimationCancel(Animator paramAnimator) {
            }
        }, null);
    }
}
