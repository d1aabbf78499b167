package com.lormeren.animations;

import android.view.animation.Interpolator;

/**
 * One property change of an animation: from and to values, duration in milliseconds and an
 * optional interpolator (null keeps the animator's default).
 */
public class AnimationAttributes {

    /**
     * Set only in the constructors, with no setters, so one instance can serve several animators,
     * as addScaleAnimation does for X and Y.
     */
    private float from;
    private float to;
    /**
     * Passed straight to setDuration; 0 jumps to the to value at once.
     */
    private long duration;
    private Interpolator interpolator;

    public AnimationAttributes(float from, float to, long duration) {
        this(from, to, duration, null);
    }

    public AnimationAttributes(float from, float to, long duration, Interpolator interpolator) {
        this.from = from;
        this.to = to;
        this.duration = duration;
        this.interpolator = interpolator;
    }

    public float getFrom() {
        return from;
    }

    public float getTo() {
        return to;
    }

    public long getDuration() {
        return duration;
    }

    public Interpolator getInterpolator() {
        return interpolator;
    }
}
