/*
 * Collects property animations for one view through chained calls, then runs them. Each alpha,
 * scale or move call appends an ObjectAnimator to a list. start plays a lone animator directly, or
 * wraps several in an AnimatorSet sharing one duration and interpolator, and stop cancels along
 * the same branch. A static main-looper Handler lets callers post work to the UI thread. The list
 * is never cleared, so a second start replays every animator added so far.
 */
package com.lormeren.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public class CoreViewAnimation {

    private View view;

    /**
     * ObjectAnimator resolves these property names to the matching View setters, such as setAlpha
     * and setTranslationY, at run time.
     */
    private String alphaAnimationKey = "alpha", scaleXAnimationKey = "scaleX",
            scaleYAnimationKey = "scaleY", moveXAnimationKey = "translationX",
            moveYAnimationKey = "translationY";

    private AnimatorSet animatorSet;

    private List<ObjectAnimator> objectAnimator = new ArrayList<>();

    /**
     * One handler bound to the main looper, shared by all instances.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Posting is asynchronous: the runnable runs later even when called from the main thread.
     */
    public static void runOnUI(Runnable toRun) {
        handler.post(toRun);
    }

    public CoreViewAnimation(View pView) {
        this.view = pView;
    }

    public CoreViewAnimation alphaAnimation(float pFrom, float pTo) {
        final ObjectAnimator lAlphaAnimation = ObjectAnimator.ofFloat(view,
                alphaAnimationKey, pFrom, pTo);
        objectAnimator.add(lAlphaAnimation);
        return this;
    }

    public CoreViewAnimation scaleXAnimation(float pFrom, float pTo) {
        final ObjectAnimator scaleAnimationX = ObjectAnimator.ofFloat(view,
                scaleXAnimationKey, pFrom, pTo);
        objectAnimator.add(scaleAnimationX);
        return this;
    }

    public CoreViewAnimation scaleYAnimation(float pFrom, float pTo) {
        final ObjectAnimator scaleAnimationY = ObjectAnimator.ofFloat(view,
                scaleYAnimationKey, pFrom, pTo);
        objectAnimator.add(scaleAnimationY);
        return this;
    }

    /**
     * Adds two animators, so start always takes the AnimatorSet path.
     */
    public CoreViewAnimation scaleAnimation(float pFrom, float pTo) {
        scaleXAnimation(pFrom, pTo);
        scaleYAnimation(pFrom, pTo);
        return this;
    }

    public CoreViewAnimation moveXAnimation(float pFrom, float pTo) {
        final ObjectAnimator scaleAnimation = ObjectAnimator.ofFloat(view, moveXAnimationKey, pFrom, pTo);
        objectAnimator.add(scaleAnimation);
        return this;
    }

    public CoreViewAnimation moveYAnimation(float pFrom, float pTo) {
        final ObjectAnimator scaleAnimation = ObjectAnimator.ofFloat(view, moveYAnimationKey, pFrom, pTo);
        objectAnimator.add(scaleAnimation);
        return this;
    }

    /**
     * Uses the same values on both axes; moveAnimation(0, 100) moves the view 100 px right and 100
     * px down together.
     */
    public CoreViewAnimation moveAnimation(float pFrom, float pTo) {
        moveXAnimation(pFrom, pTo);
        moveYAnimation(pFrom, pTo);
        return this;
    }

    public CoreViewAnimation rotateAnimation(float pFrom, float pTo) {
        return this;
    }

    /**
     * At least one animation must be added first, since get(0) throws on an empty list. The
     * listener goes on the first animator only, so in the set path it hears that child's events.
     */
    public void start(long pDuration, Animator.AnimatorListener pListener,
                      Interpolator pInterpolator) {

        ObjectAnimator animation = objectAnimator.get(0);

        if (pListener != null) {
            animation.addListener(pListener);
        }

        if (objectAnimator.size() > 1) {
            playTogether(pDuration, pInterpolator);
        } else {
            if (pInterpolator != null)
                animation.setInterpolator(pInterpolator);
            // Duration is in milliseconds.
            animation.setDuration(pDuration);
            animation.start();
        }
    }

    /**
     * Chooses the branch by list size, mirroring start.
     */
    public void stop() {
        if (objectAnimator != null) {
            if (objectAnimator.size() > 1) {
                stopTogether();
            } else {
                for (ObjectAnimator anim : objectAnimator) {
                    if (anim != null)
                        anim.cancel();
                }
            }
        }
    }

    private void playTogether(long pDuration, Interpolator pInterpolator) {
        // A fresh set replaces any earlier one, so stopTogether cancels only the most recent
        // start.
        animatorSet = new AnimatorSet();
        animatorSet
                .playTogether(objectAnimator
                        .toArray(new ObjectAnimator[objectAnimator.size()]));
        // The set's duration overrides each child's own duration.
        animatorSet.setDuration(pDuration);
        if (pInterpolator != null)
            animatorSet.setInterpolator(pInterpolator);
        animatorSet.start();
    }

    private void stopTogether() {
        if (animatorSet != null)
            animatorSet.cancel();
    }
}
