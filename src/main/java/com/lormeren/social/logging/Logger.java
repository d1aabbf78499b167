package com.lormeren.social.logging;

import android.util.Log;

import com.lormeren.smartconsole.SCLogger;

import java.util.Locale;

/**
 * Helper class that logs to logcat and the smart console.
 */
public class Logger {

  /**
   * Formats once and sends the same tag and message to logcat and the smart console; a null
   * className gives an empty tag.
   */
  public static void log(Object className, String txt, Object... args) {
    String logTag = className != null ? className.toString() : "";
    // txt is a format string, so a literal percent sign must be written %%. The default locale can
    // print 1.5 as 1,5.
    String logMsg = String.format(Locale.getDefault(), txt, args);

    Log.d(logTag, logMsg);
    SCLogger.instance().log(logTag, logMsg);
  }
}
