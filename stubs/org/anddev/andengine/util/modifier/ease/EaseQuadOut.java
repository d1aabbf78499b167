/*
 * Stand-in for AndEngine (org.anddev.andengine, GLES1 API), which no registry serves: only the
 * members the game calls. It draws nothing; quadratic ease out.
 */
package org.anddev.andengine.util.modifier.ease;

public class EaseQuadOut implements IEaseFunction {

	private static EaseQuadOut INSTANCE;

	private EaseQuadOut() {
	}

	public static EaseQuadOut getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new EaseQuadOut();
		}
		return INSTANCE;
	}

	@Override
	public float getPercentage(final float pSecondsElapsed, final float pDuration) {
		final float t = (pDuration <= 0) ? 1 : pSecondsElapsed / pDuration;
		return -t * (t - 2);
	}
}
