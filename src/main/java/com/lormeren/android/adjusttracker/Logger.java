package com.lormeren.android.adjusttracker;

import android.util.Log;

import com.lormeren.smartconsole.SCLogger;

/**
 * This class will make easy logging supporting a similar interface of Android Log class.
 * <p>Use this class only for private logging messages inside this library.
 * 
 * 
 */
class Logger {

	/**
	 * Put in front of every message, so lines from this library can be filtered in logcat and
	 * SmartConsole, for example "ADJUST_TRACKER - Using adjust_app_token: …".
	 */
	private static final String LOG_MARKER = "ADJUST_TRACKER";

	/*-------------------------------------
	|   METHODS :: Package local
	|------------------------------------*/
	/**
	 * Post a debug message to the Android device main log <i>AND</i> to the SmartConsole view.
	 * <p>The {@code SmartConsole} is a useful on screen log resource. 
	 * Usually you use the {@code SmartConsole} on debug machines where you want 
	 * full debug messages and no need of a persistent cable debugging.
	 * 
	 * @param tag 
	 * The category tag of this entry.
	 * @param message
	 * The message details.
	 */
	/*package*/ static void logDebug(String tag, String message) {
		// Both outputs get the same prefixed text. The tag sets the logcat category, and the
		// marker sets the library filter.
		String formatedMessage = String.format("%s - %s", LOG_MARKER, message);
		
		Log.d(tag, formatedMessage);
		// Every level is also sent to SmartConsole, which has no level of its own here, so debug,
		// info, warn and error look alike there.
		SCLogger.instance().log(tag, formatedMessage);
	}

	/**
	 * Post a info message to the Android device main log <i>AND</i> to the SmartConsole view.
	 * <p>The {@code SmartConsole} is a useful on screen log resource. 
	 * Usually you use the {@code SmartConsole} on debug machines where you want 
	 * full debug messages and no need of a persistent cable debugging.
	 * 
	 * @param tag 
	 * The category tag of this entry.
	 * @param message
	 * The message details.
	 */
	/*package*/ static void logInfo(String tag, String message) {
		String formatedMessage = String.format("%s - %s", LOG_MARKER, message);
		
		// Only the logcat priority differs between these methods; the formatting and the
		// SmartConsole call are the same.
		Log.i(tag, formatedMessage);
		SCLogger.instance().log(tag, formatedMessage);
	}

	/**
	 * Post a warning message to the Android device main log <i>AND</i> to the SmartConsole view.
	 * <p>The {@code SmartConsole} is a useful on screen log resource. 
	 * Usually you use the {@code SmartConsole} on debug machines where you want 
	 * full debug messages and no need of a persistent cable debugging.
	 * 
	 * @param tag 
	 * The category tag of this entry.
	 * @param message
	 * The message details.
	 */
	/*package*/ static void logWarn(String tag, String message) {
		String formatedMessage = String.format("%s - %s", LOG_MARKER, message);

		// Warnings also go to both outputs.
		Log.w(tag, formatedMessage);
		SCLogger.instance().log(tag, formatedMessage);
	}

	/**
	 * Post a error message to the Android device main log <i>AND</i> to the SmartConsole view.
	 * <p>The {@code SmartConsole} is a useful on screen log resource. 
	 * Usually you use the {@code SmartConsole} on debug machines where you want 
	 * full debug messages and no need of a persistent cable debugging.
	 * 
	 * @param tag 
	 * The category tag of this entry.
	 * @param message
	 * The message details.
	 */
	/*package*/ static void logError(String tag, String message) {
		String formatedMessage = String.format("%s - %s", LOG_MARKER, message);
		
		// Errors also go to both outputs.
		Log.e(tag, formatedMessage);
		SCLogger.instance().log(tag, formatedMessage);
	}
}
