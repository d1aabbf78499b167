/*
 * Stores one object through Java serialization in an app-private file named by SAVE_FILE_NAME, and
 * reads, probes or deletes that file. All methods are static and share only that name. Every
 * failure is swallowed: save logs it, load returns null and hasData returns false.
 */
package com.lormeren.gamestats.model;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class GameStatsManager
{
	public static String	SAVE_FILE_NAME	= "GAME_STATISTICS";

	private GameStatsManager() {
	}

	public static void save(final Context context, final Object obj)
	{
		ObjectOutputStream oos = null;
		FileOutputStream fos = null;
		try {
			// MODE_PRIVATE replaces any earlier contents of the file.
			fos = context.openFileOutput(SAVE_FILE_NAME, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(obj);
			fos.getFD().sync();
		} catch (final Exception e) {
			Log.d("mng", "saved error 1");
			e.printStackTrace();
		} finally {
			try {
				if (oos != null) {
					oos.close();
				}
			} catch (final Exception ex) {
				Log.d("mng", "saved error 2");
			}
		}
	}

	/**
	 * True only if the file can be opened; its contents are not checked for a readable object.
	 */
	public static boolean hasData(final Context context)
	{
		try {
			final FileInputStream fis = context.getApplicationContext().openFileInput(SAVE_FILE_NAME);
			fis.close();
			return true;
		} catch (final Exception ex) {
			return false;
		}

	}

	/**
	 * Returns null when the file is missing or unreadable, or holds no readable object; callers
	 * must cast the result.
	 */
	public static Object load(final Context context)
	{
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		Object obj = null;

		try {
			fis = context.getApplicationContext().openFileInput(SAVE_FILE_NAME);
			ois = new ObjectInputStream(fis);
			obj = ois.readObject();
		} catch (final Exception e) {
		} finally {
			try {
				if (ois != null) {
					ois.close();
				}
			} catch (final Exception ex) {
			}
		}

		return obj;
	}

	/**
	 * A missing file makes delete fail without any error.
	 */
	public static void clear(final Context context)
	{
		try {
			final File path = context.getApplicationContext().getFilesDir();
			final File file = new File(path, SAVE_FILE_NAME);
			file.delete();
		} catch (final Exception ex) {
		}
	}
}
