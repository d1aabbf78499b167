package com.lormeren.animations;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Looper;
import android.util.Property;
import android.view.View;
import android.view.animation.Animation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Fluent chain of view property animations. Animations added one after the other play together,
 * on the view last given to currentView; waitLastAnimationEnd starts a new step that plays once
 * every animation of the step before has ended. startDelay delays the animations added after it
 * within their step (from the step's start). setRepeatCount plays the whole chain again that many
 * times (Animation.INFINITE: until stopped). The end listeners run, in the order added, once the
 * chain has played to its end; a chain stopped by stopAllAnimations tells none of them. Build and
 * start a chain on the main thread.
 */
public class CoreViewAnimation {

    /**
     * Chains started and not yet ended, so stopAllAnimations can reach them.
     */
    private static final Set<CoreViewAnimation> runningAnimations = new HashSet<>();

    /**
     * Starts with one empty step; empty steps are skipped when the chain starts.
     */
    private final List<List<Animator>> steps = new ArrayList<>();
    private List<Animator> currentStep;
    private View currentView;
    private long startDelay;
    private int repeatCount;
    /**
     * Repeats still to play; reset from repeatCount on every start, so a chain can be started
     * again.
     */
    private int playsLeft;
    private final List<IAnimationListener> endListeners = new ArrayList<>();
    /**
     * Built anew by each start; stop cancels only the last one built.
     */
    private AnimatorSet animatorSet;
    /**
     * Set by stop so the end callback that cancel triggers neither repeats the chain nor tells the
     * listeners.
     */
    private boolean stopped;

    public CoreViewAnimation() {
        currentStep = new ArrayList<>();
        steps.add(currentStep);
    }

    /**
     * Runs the task on the main thread after the delay in milliseconds.
     */
    public static void runOnUIThread(Runnable runnable, long delayMillis) {
        // A posted task is not cancelled by stopAllAnimations; only chains are stopped.
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    /**
     * Stops every running chain where it is, without telling their end listeners.
     */
    public static void stopAllAnimations() {
        // A copy, because stop removes each chain from the set while the loop runs.
        List<CoreViewAnimation> running = new ArrayList<>(runningAnimations);
        for (CoreViewAnimation animation : running) {
            animation.stop();
        }
    }

    public CoreViewAnimation currentView(View view) {
        this.currentView = view;
        return this;
    }

    public CoreViewAnimation startDelay(long startDelay) {
        // Applies only to animations added after this call, until the next waitLastAnimationEnd
        // resets it.
        this.startDelay = startDelay;
        return this;
    }

    /**
     * The animations added next wait until those added so far have ended; the start delay goes
     * back to 0.
     */
    public CoreViewAnimation waitLastAnimationEnd() {
        // An empty step is reused, so calling this twice in a row adds no empty step.
        if (!currentStep.isEmpty()) {
            currentStep = new ArrayList<>();
            steps.add(currentStep);
        }
        startDelay = 0;
        return this;
    }

    public CoreViewAnimation addAlphaAnimation(AnimationAttributes attributes) {
        return addAnimation(View.ALPHA, attributes);
    }

    /**
     * Scales X and Y together.
     */
    public CoreViewAnimation addScaleAnimation(AnimationAttributes attributes) {
        // Both axes share the same attributes, so they start, last and ease alike.
        addAnimation(View.SCALE_X, attributes);
        return addAnimation(View.SCALE_Y, attributes);
    }

    public CoreViewAnimation addMoveXAnimation(AnimationAttributes attributes) {
        return addAnimation(View.TRANSLATION_X, attributes);
    }

    public CoreViewAnimation addMoveYAnimation(AnimationAttributes attributes) {
        return addAnimation(View.TRANSLATION_Y, attributes);
    }

    public CoreViewAnimation addRotationAnimation(AnimationAttributes attributes) {
        return addAnimation(View.ROTATION, attributes);
    }

    /**
     * Adds each of the custom animation's changes on its own view, delayed by the chain's start
     * delay plus its own.
     */
    public CoreViewAnimation addCustomAnimation(CustomAnimation customAnimation) {
        for (CustomAnimationAttributes attributes : customAnimation.getAttributes()) {
            // The delays add up: a chain start delay of 100 and an attribute delay of 200 start
            // that change 300 ms into the step.
            currentStep.add(buildAnimator(attributes.getView(), attributes.getProperty(), attributes,
                    startDelay + attributes.getStartDelay()));
        }
        return this;
    }

    public CoreViewAnimation setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
        return this;
    }

    public CoreViewAnimation onAnimationEnd(IAnimationListener listener) {
        if (listener != null) {
            endListeners.add(listener);
        }
        return this;
    }

    /**
     * Plays the chain; a chain with no animation ends at once.
     */
    public void start() {
        // Cleared so a chain stopped earlier can play again.
        stopped = false;
        playsLeft = repeatCount;

        List<Animator> stepSets = new ArrayList<>();
        for (List<Animator> step : steps) {
            if (!step.isEmpty()) {
                AnimatorSet stepSet = new AnimatorSet();
                stepSet.playTogether(step);
                stepSets.add(stepSet);
            }
        }
        if (stepSets.isEmpty()) {
            // Listeners then run inside start itself, and the chain never joins the running set.
            notifyEnd();
            return;
        }

        animatorSet = new AnimatorSet();
        animatorSet.playSequentially(stepSets);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (stopped) {
                    return;
                }
                // With repeatCount 2 the chain plays three times: playsLeft goes 2, 1, 0, then the
                // listeners run. INFINITE is never decremented; other negative counts play once.
                if (playsLeft == Animation.INFINITE || playsLeft > 0) {
                    if (playsLeft > 0) {
                        playsLeft--;
                    }
                    // Restarts the same set from its own end callback; this listener stays
                    // attached for the next play.
                    animatorSet.start();
                    return;
                }
                // Removed before the listeners run, so one that calls stopAllAnimations or starts
                // another chain no longer sees this one.
                runningAnimations.remove(CoreViewAnimation.this);
                notifyEnd();
            }
        });
        // The static set holds the chain, and so its views, until it ends or is stopped; an
        // infinite chain must be stopped.
        runningAnimations.add(this);
        animatorSet.start();
    }

    private void stop() {
        stopped = true;
        runningAnimations.remove(this);
        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }

    private void notifyEnd() {
        // A copy, so a listener may add end listeners while being called.
        for (IAnimationListener listener : new ArrayList<>(endListeners)) {
            listener.onAnimationEnd();
        }
    }

    private CoreViewAnimation addAnimation(Property<View, Float> property, AnimationAttributes attributes) {
        // Fails while the chain is built, not when it plays.
        if (currentView == null) {
            throw new IllegalStateException("No view to animate: call currentView first.");
        }
        currentStep.add(buildAnimator(currentView, property, attributes, startDelay));
        return this;
    }

    private static Animator buildAnimator(View view, Property<View, Float> property,
                                          AnimationAttributes attributes, long delay) {
        // An explicit start value, so a later step starts from its own from value, not from where
        // an earlier step left the view.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, property, attributes.getFrom(), attributes.getTo());
        animator.setDuration(attributes.getDuration());
        // Counted from the start of this animator's step, as each step is its own AnimatorSet
        // played after the previous one.
        animator.setStartDelay(delay);
        if (attributes.getInterpolator() != null) {
            animator.setInterpolator(attributes.getInterpolator());
        }
        return animator;
    }
}
