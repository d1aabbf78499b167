/*
 * Stand-in for AndEngine (org.anddev.andengine, GLES1 API), which no registry serves: only the
 * members the game calls. It draws nothing; quadratic ease in and out.
 */
package org.anddev.andengine.util.modifier.ease;

public class EaseQuadInOut implements IEaseFunction {

	private static EaseQuadInOut INSTANCE;

	private EaseQuadInOut() {
	}

	public static EaseQuadInOut getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new EaseQuadInOut();
		}
		return INSTANCE;
	}

	@Override
	public float getPercentage(final float pSecondsElapsed, final float pDuration) {
		final float t = (pDuration <= 0) ? 1 : pSecondsElapsed / pDuration;
		if (t < 0.5f) {
			return 2 * t * t;
		}
		final float u = t - 1;
		return 1 - 2 * u * u;
	}
}
