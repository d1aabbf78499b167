/*
 * Stand-in for AndEngine (org.anddev.andengine, GLES1 API), which no registry serves: only the
 * members the game calls. It draws nothing; the camera only maps surface touches to scene
 * coordinates.
 */
package org.anddev.andengine.engine.camera;

public class Camera {

	private final float mMinX;
	private final float mMaxX;
	private final float mMinY;
	private final float mMaxY;

	public Camera(final float pX, final float pY, final float pWidth, final float pHeight) {
		this.mMinX = pX;
		this.mMaxX = pX + pWidth;
		this.mMinY = pY;
		this.mMaxY = pY + pHeight;
	}

	private float getWidth() {
		return this.mMaxX - this.mMinX;
	}

	private float getHeight() {
		return this.mMaxY - this.mMinY;
	}

	/** Surface position (pixels of a surface of the given size) to scene x. */
	public float convertSurfaceToSceneX(final float pSurfaceX, final int pSurfaceWidth) {
		final float relative = (pSurfaceWidth > 0) ? pSurfaceX / pSurfaceWidth : pSurfaceX / this.getWidth();
		return this.mMinX + relative * this.getWidth();
	}

	/** Surface position (pixels of a surface of the given size) to scene y. */
	public float convertSurfaceToSceneY(final float pSurfaceY, final int pSurfaceHeight) {
		final float relative = (pSurfaceHeight > 0) ? pSurfaceY / pSurfaceHeight : pSurfaceY / this.getHeight();
		return this.mMinY + relative * this.getHeight();
	}
}
