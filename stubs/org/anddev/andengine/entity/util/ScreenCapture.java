/*
 * Stand-in for AndEngine (org.anddev.andengine, GLES1 API), which no registry serves: only the
 * members the game calls. It draws nothing, so a capture grabs a blank bitmap of the asked size (on
 * the tick after capture() while attached to the scene), writes it as PNG to the given path and
 * calls back.
 */
package org.anddev.andengine.entity.util;

import java.io.FileOutputStream;
import java.io.IOException;

import android.graphics.Bitmap;

import org.anddev.andengine.entity.Entity;

public class ScreenCapture extends Entity {

	private int mCaptureWidth;
	private int mCaptureHeight;
	private String mFilePath;
	private IScreenCaptureCallback mScreenCaptureCallback;
	private boolean mScreenCapturePending = false;

	public void capture(final int pCaptureWidth, final int pCaptureHeight, final String pFilePath, final IScreenCaptureCallback pScreenCaptureCallback) {
		this.capture(0, 0, pCaptureWidth, pCaptureHeight, pFilePath, pScreenCaptureCallback);
	}

	public void capture(final int pCaptureX, final int pCaptureY, final int pCaptureWidth, final int pCaptureHeight, final String pFilePath, final IScreenCaptureCallback pScreenCaptureCallback) {
		// X and y are ignored, unlike AndEngine, which grabs the region at that offset; here only
		// the size matters.
		this.mCaptureWidth = pCaptureWidth;
		this.mCaptureHeight = pCaptureHeight;
		this.mFilePath = pFilePath;
		this.mScreenCaptureCallback = pScreenCaptureCallback;
		this.mScreenCapturePending = true;
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		if (this.mScreenCapturePending) {
			this.mScreenCapturePending = false;
			this.onScreenGrabbed(Bitmap.createBitmap(Math.max(1, this.mCaptureWidth), Math.max(1, this.mCaptureHeight), Bitmap.Config.ARGB_8888));
		}
	}

	public void onScreenGrabbed(final Bitmap pBitmap) {
		try {
			final FileOutputStream out = new FileOutputStream(this.mFilePath);
			try {
				pBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			this.mScreenCaptureCallback.onScreenCaptured(this.mFilePath);
		} catch (final IOException e) {
			this.mScreenCaptureCallback.onScreenCaptureFailed(this.mFilePath, e);
		}
	}

	public static interface IScreenCaptureCallback {

		public void onScreenCaptured(final String pFilePath);

		public void onScreenCaptureFailed(final String pFilePath, final Exception pException);
	}
}
