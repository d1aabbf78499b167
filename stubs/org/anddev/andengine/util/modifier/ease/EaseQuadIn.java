/*
 * Stand-in for AndEngine (org.anddev.andengine, GLES1 API), which no registry serves: only the
 * members the game calls. It draws nothing; quadratic ease in.
 */
package org.anddev.andengine.util.modifier.ease;

public class EaseQuadIn implements IEaseFunction {

	private static EaseQuadIn INSTANCE;

	private EaseQuadIn() {
	}

	public static EaseQuadIn getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new EaseQuadIn();
		}
		return INSTANCE;
	}

	@Override
	public float getPercentage(final float pSecondsElapsed, final float pDuration) {
		final float t = (pDuration <= 0) ? 1 : pSecondsElapsed / pDuration;
		return t * t;
	}
}
