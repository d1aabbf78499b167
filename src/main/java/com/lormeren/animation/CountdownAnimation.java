/*
 * Runs a countdown in seconds in one of two ways. play(ICountdownAnimation) drives a ValueAnimator
 * from timeout down to 0 over timeout seconds, reporting each animated integer and then the end.
 * play(TextView, TextView, IAnimationCycle) runs one step per cycle on the UI thread. Each step is
 * a 500 ms scale-up and fade of the first view, during which the shown number is decremented,
 * followed by a 500 ms Timer delay, until timeout reaches 0. The volatile cancelled flag, set by
 * stop or by a cancelled step, ends the chain and is never reset.
 */
package com.lormeren.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.util.Log;
import android.widget.TextView;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class CountdownAnimation {

    /**
     * Also the running counter: the step-based play decrements it once per step.
     */
    private int timeout;
    /**
     * Volatile because it is written on the UI or caller thread and read on Timer threads.
     */
    private volatile boolean cancelled = false;
    private CoreViewAnimation viewFromAnimation;
    
    public CountdownAnimation(int pTimeout) {
        log("Constructor with time %s", pTimeout);
        this.timeout = pTimeout;
    }

    public void play(ICountdownAnimation iCountdownAnimation) {
        // Seconds to milliseconds; timeout 5 gives 5000 ms and values from 5 down to 0.
        int duration = timeout * 1000;
        ValueAnimator animator = new ValueAnimator();
        animator.setIntValues(timeout, 0);
        animator.setDuration(duration);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The same integer is reported over several frames. Because the default
                // interpolator is not linear, values do not change at even one-second intervals.
                iCountdownAnimation.onAnimationUpdate((Integer) valueAnimator.getAnimatedValue());
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                iCountdownAnimation.onAnimationEnd();
            }

            @Override
            public void onAnimationCancel(Animator animator) { }

            @Override
            public void onAnimationRepeat(Animator animator) { }
        });

        animator.start();
    }

    public void play(final TextView pTextViewFrom, final TextView pTextViewTo, final IAnimationCycle pIAnimationCycle) {
        log("CountdownTimer.play()");

        // Recursive calls arrive from a Timer thread, so view work is posted to the main thread.
        CoreViewAnimation.runOnUI(new Runnable() {
            @Override
            public void run() {
                // Each step replaces the instance that stop will cancel.
                viewFromAnimation = new CoreViewAnimation(pTextViewFrom);

                viewFromAnimation.scaleAnimation(1, 1.4f);
                viewFromAnimation.alphaAnimation(1, 0);

                viewFromAnimation.start(500, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        log("onAnimationStart: animation");
                        // With timeout 3: the first view shows "3", timeout becomes 2 and the
                        // second view shows "2" while the first scales and fades out.
                        pTextViewFrom.setText(String.valueOf(timeout));
                        timeout--;
                        pTextViewTo.setText(String.valueOf(timeout));
                        log("onAnimationStart: timeout value %s", timeout);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        log("onAnimationEnd: animation");
                        // When stop cancels the set, onAnimationCancel sets the flag before this
                        // end callback, so no further step is scheduled.
                        if (cancelled) {
                            log("onAnimationEnd: cancelled, returning...");
                            return;
                        }
                        log("onAnimationEnd: starting 500 ms timer...");
                        // A new Timer per step; its task runs on a background thread, so play is
                        // re-entered there and posts back to the UI.
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                log("onAnimationEnd: timer run!");
                                if (cancelled) {
                                    log("onAnimationEnd: cancelled, returning...");
                                    return;
                                }
                                // At 0 the listener is called on the Timer thread, not the UI
                                // thread.
                                if (timeout > 0) {
                                    log("onAnimationEnd: timeout value %s", timeout);
                                    play(pTextViewFrom, pTextViewTo, pIAnimationCycle);
                                } else {
                                    log("onAnimationEnd: calling listener.onAnimationEnd()");
                                    pIAnimationCycle.onAnimationEnd();
                                }
                            }
                        }, 500);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        log("onAnimationCancel()");
                        cancelled = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) { }
                }, null);
            }
        });

    }

    public void stop() {
        log("stop()");
        // Set right away so a pending timer task returns without starting another step, even
        // before the posted cancel runs.
        cancelled = true;
        CoreViewAnimation.runOnUI(new Runnable() {
            @Override
            public void run() {
                if (viewFromAnimation != null) {
                    log("viewFromAnimation.stop()");
                    viewFromAnimation.stop();
                }
            }
        });
    }

    private void log(String pMessage, Object... pArgs) {
        // The message is a format string; calls with no arguments pass it through unchanged.
        Log.d(this.getClass().getSimpleName(), "FEATURE_COUNTDOWN_TIMER - " + String.format(Locale.getDefault(), pMessage, pArgs));
    }

}
