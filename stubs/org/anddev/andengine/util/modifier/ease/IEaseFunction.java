/*
 * Stand-in for AndEngine (org.anddev.andengine, GLES1 API), which no registry serves: only the
 * members the game calls. It draws nothing; an easing curve.
 */
package org.anddev.andengine.util.modifier.ease;

public interface IEaseFunction {

	/** Fraction (0 to 1) of the way done after the given seconds of the duration. */
	public float getPercentage(final float pSecondsElapsed, final float pDuration);
}
