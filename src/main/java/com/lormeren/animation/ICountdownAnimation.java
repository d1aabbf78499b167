/*
 * Countdown callback that also receives each animated integer value.
 */
package com.lormeren.animation;

public interface ICountdownAnimation extends IAnimationCycle {
    void onAnimationUpdate(int value);
}
