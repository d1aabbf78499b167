/*
 * Stand-in for AndEngine (org.anddev.andengine, GLES1 API), which no registry serves: only the
 * members the game calls. It draws nothing; quintic ease out.
 */
package org.anddev.andengine.util.modifier.ease;

public class EaseStrongOut implements IEaseFunction {

	private static EaseStrongOut INSTANCE;

	private EaseStrongOut() {
	}

	public static EaseStrongOut getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new EaseStrongOut();
		}
		return INSTANCE;
	}

	@Override
	public float getPercentage(final float pSecondsElapsed, final float pDuration) {
		final float t = (pDuration <= 0) ? 1 : pSecondsElapsed / pDuration;
		final float u = t - 1;
		return 1 + u * u * u * u * u;
	}
}
