/*
 * Saves a screen grab as a bitmap file in app storage and reports the outcome through the caller's
 * callback. capture stores the callback and path in fields, then hands off to the base class.
 * onScreenGrabbed later writes the bitmap to that path and reports success or failure. The fields
 * hold only the most recent capture's values.
 */
package com.lormeren.andengine;

import android.content.Context;
import android.graphics.Bitmap;

import com.lormeren.util.Utilities;

import java.io.IOException;

public class ScreenCapture extends org.anddev.andengine.entity.util.ScreenCapture {

	private org.anddev.andengine.entity.util.ScreenCapture.IScreenCaptureCallback callback;

	private String filePath;
	private Context appContext;

	public ScreenCapture(Context context) {
		// Only the application context is kept, and the storage write uses it.
		this.appContext = context.getApplicationContext();
	}

	@Override
	public void onScreenGrabbed(Bitmap pBitmap) {
		try {
			Utilities.saveBitmapToInternalStorage(this.appContext, this.filePath, pBitmap, false);
			// Success is reported only after the write returns without an IOException.
			this.callback.onScreenCaptured(this.filePath);
		} catch (IOException e) {
			// A failed write reports the same path together with the exception instead of success.
			this.callback.onScreenCaptureFailed(this.filePath, e);
		}
	}

	@Override
	public void capture(final int pCaptureX, final int pCaptureY, final int pCaptureWidth,
			final int pCaptureHeight, final String pFilePath, final IScreenCaptureCallback pScreencaptureCallback) {
		// onScreenGrabbed reads the callback and path, so both are stored before the capture is
		// asked for and a grab result can be delivered.
		this.callback = pScreencaptureCallback;
		this.filePath = pFilePath;
		super.capture(pCaptureX, pCaptureY, pCaptureWidth, pCaptureHeight, pFilePath, pScreencaptureCallback);
	}

}
