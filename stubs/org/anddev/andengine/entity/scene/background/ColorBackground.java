/*
 * Stand-in for AndEngine (org.anddev.andengine, GLES1 API), which no registry serves: only the
 * members the game calls. It draws nothing; a plain colour background (not drawn).
 */
package org.anddev.andengine.entity.scene.background;

public class ColorBackground implements IBackground {

	/**
	 * The colour is ignored here; AndEngine's keeps it.
	 */
	public ColorBackground(final float pRed, final float pGreen, final float pBlue) {
	}

	/** Background modifiers are never run by this stand-in: nothing to clear. */
	public void clearBackgroundModifiers() {
	}
}
