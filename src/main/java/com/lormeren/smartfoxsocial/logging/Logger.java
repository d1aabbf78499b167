/*
 * Sends a formatted debug message to logcat and the SCLogger console under a tag made from the
 * given object's toString. logToCrashlytics also passes the same tag and message to Crashlytics,
 * with priority 1, before logging it the same way.
 */
package com.lormeren.smartfoxsocial.logging;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.lormeren.smartconsole.SCLogger;

import java.util.Locale;

/**
 * Helper class that logs to logcat and the smart console, and optionally to Crashlytics.
 */
public class Logger {

  public static void log(Object className, String txt, Object... args) {
    String logTag = getString(className, "");
    String logMsg = getFormat(txt, args);

    Log.d(logTag, logMsg);
    SCLogger.instance().log(logTag, logMsg);
  }

  public static void logToCrashlytics(Object className, String txt, Object... args) {
    Crashlytics.log(1, getString(className, ""), getFormat(txt, args));
    log(className, txt, args);
  }

  private static String getFormat(String txt, Object[] args) {
    // Formatting uses the device's default locale, so numbers may show local digits or separators;
    // more format specifiers than arguments throws an IllegalFormatException.
    return String.format(Locale.getDefault(), txt, args);
  }

  /**
   * A null className gives an empty tag.
   */
  private static String getString(Object className, String defaultValue) {
    return className != null ? className.toString() : defaultValue;
  }

}
