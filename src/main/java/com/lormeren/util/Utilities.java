/*
 * Static helpers shared by the UI. They cover typed view lookup and null-tolerant view setters,
 * and an installed-package check. They also save a Bitmap as a PNG in app-private storage,
 * optionally scaled to 640 pixels wide, load it back and check for or delete such files. Two more
 * start and stop an AnimationDrawable used as a view background.
 */
package com.lormeren.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Utilities {


	/**
	 * The cast to T is unchecked: a wrong type is not caught here but throws ClassCastException
	 * where the caller assigns the result. Returns null when the id is not found.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T findViewById(Activity activity, int id) 
	{
		View view = activity.findViewById(id);
		if (null != view) {
			return (T) view;
		}
		
		return null;
	}
	
	@SuppressWarnings("unchecked")
	public static <T extends View> T findViewById(ViewGroup viewGroup, int id) 
	{
		View view = viewGroup.findViewById(id);
		if (null != view) {
			return (T) view;
		}
		
		return null;
	}
	
	/**
	 * Silently does nothing when the id is not found in the group.
	 */
	public static void setStringToTextView(ViewGroup viewGroup, int resTextViewId, int resStringId)
	{
		TextView textView = (TextView) viewGroup.findViewById(resTextViewId);
		if (null != textView) {
			textView.setText(resStringId);
		}
	}
	
	public static void setDrawableToImageView(ViewGroup viewGroup, int resImageViewId, int resImageId)
	{
		ImageView imageView = (ImageView) viewGroup.findViewById(resImageViewId);
		if (null != imageView) {
			imageView.setImageResource(resImageId);
		}
	}
	
	/**
	 * getApplicationInfo throws for an unknown package; any exception at all is reported as not
	 * installed.
	 */
	public static boolean isAppInstalled(Context context, String packageName) 
	{
		try {

			context.getPackageManager().getApplicationInfo(packageName, 0);

			return true;

		} catch (Exception e) {
			return false;
		}
	}
	
	
	// ************************************************************************************
	// Internal Storage methods
	
	public static void saveBitmapToInternalStorage(Context context, String fileName, Bitmap bitmap, boolean recycleBitmap) throws IOException
	{
		// Delegates without scaling, so the bitmap is written at its own size.
		saveBitmapToInternalStorage(context, fileName, bitmap, false, recycleBitmap);
	}

	public static void saveBitmapToInternalStorage(Context context, String fileName, Bitmap bitmap, boolean scaleContent, boolean recycleBitmap) throws IOException
	{
		int requiredWidth = 640;
		Logger.log(Utilities.class, Logger.LOG_FEATURE_SHOW_TABLE + " - saveBitmapToInternalStorage(): fileName: " + fileName);

		// A null bitmap writes nothing and creates no file.
		if (null != bitmap) {
			FileOutputStream fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			if (scaleContent) {
				// Keeps the aspect ratio at width 640: a 1280x720 bitmap gives 640 * 0.5625 = 360,
				// and the int cast truncates any fraction.
				int height = (int) (requiredWidth * ((float) bitmap.getHeight()/bitmap.getWidth()));
				Bitmap b = Bitmap.createScaledBitmap(bitmap, requiredWidth, height, true);
				// PNG is lossless, so the quality argument of 100 has no effect on the output.
				b.compress(Bitmap.CompressFormat.PNG,100, fileOutputStream);
				// createScaledBitmap can return the source itself when the size already matches,
				// so the copy is recycled only when it is distinct; the source is left to the
				// recycleBitmap flag.
				if (b != bitmap) {
					b.recycle();
				}
			} else {
				bitmap.compress(Bitmap.CompressFormat.PNG,100, fileOutputStream);
			}
			if (recycleBitmap){
				bitmap.recycle();
			}
			fileOutputStream.close();
		}
	}

	public static Bitmap loadBitmapFromInternalStorage(Context context, String fileName, boolean deleteFileAfterLoaded) throws IOException
	{
		// A null name returns null; a missing file makes openFileInput throw FileNotFoundException
		// to the caller.
		if (null != fileName) {
			FileInputStream is = context.openFileInput(fileName);
			if (null != is) {
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				is.close();
				// The file is deleted only when decoding produced a bitmap, so an unreadable file
				// stays on disk.
				if (null != bitmap && deleteFileAfterLoaded) {
					context.deleteFile(fileName);
				}
				return bitmap;
			}
		}
		
		return null;
	}

	public static void deleteFileFromInternalStorage(Context context, String fileName)
	{
		try{
			// Any failure is swallowed, and the boolean result of deleteFile is discarded.
			context.deleteFile(fileName);
		} catch ( Exception e ){}
	}
	
	public static boolean fileExistsInInternalStorage(Context context, String fileName)
	{
		try {
			// Existence is tested by opening the file; any I/O failure counts as not existing.
			FileInputStream is = context.openFileInput(fileName);
			boolean toReturn = is != null;
			if (is != null) {
				is.close();
			}
			return toReturn;
		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
	}
	
	public static void setVisible( final ViewGroup viewGroup, final int idViewRes ){
		final View toSetVisible = viewGroup.findViewById( idViewRes );
		if ( toSetVisible != null ){
			toSetVisible.setVisibility( View.VISIBLE );
		}
	} 
	
	public static void setGone( final ViewGroup viewGroup, final int idViewRes ){
		final View toSetGone = viewGroup.findViewById( idViewRes );
		if ( toSetGone != null ){
			toSetGone.setVisibility( View.GONE );
		}
	} 
	
	public static void stopAnimationDrawable( final View view ){
		// A null background is a no-op, but a background of another drawable type throws
		// ClassCastException.
		AnimationDrawable aniDrwl = (AnimationDrawable)view.getBackground();
		if ( aniDrwl != null ){
			aniDrwl.stop();
		}
	}
	
	public static void startAnimationDrawable( final View view ){
		AnimationDrawable aniDrwl = (AnimationDrawable)view.getBackground();
		if ( aniDrwl != null ){
			aniDrwl.start();
		}
	}
}
