/*
 * Callback invoked once when a countdown or animation cycle finishes.
 */
package com.lormeren.animation;

public interface IAnimationCycle {
    void onAnimationEnd();
}
