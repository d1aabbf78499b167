/*
 * Static logging facade. Every log overload ends in log(tag, message), which writes each line to
 * SCLogger and to a package-named com.lormeren.logger.Logger. createLogger must run first, because
 * log(tag, message) dereferences the static logger field it fills. logDebug bypasses both and
 * writes straight to Android's Log.
 */
package com.lormeren.util;

import android.content.Context;
import android.util.Log;

import com.lormeren.smartconsole.SCLogger;

import java.util.Locale;

public class Logger {

	public static final String LOG_FEATURE_BILLING 									= "FEATURE_BILLING";
	public static final String LOG_FEATURE_VIDEO_REWARD 							= "FEATURE_VIDEO_REWARD";
	public static final String LOG_FEATURE_SHOW_TABLE								= "FEATURE_SHOW_TABLE";
	public static final String LOG_FEATURE_BURACO_GAME								= "FEATURE_BURACO_GAME";
	public static final String LOG_FEATURE_STANDARD_BANNER_HIDE_SHOW				= "FEATURE_STANDARD_BANNER_HIDE_SHOW";
	
	private static com.lormeren.logger.Logger logger;
	
	public static void createLogger(Context ctx)
	{
		com.lormeren.logger.Logger.create(ctx, ctx.getPackageName());
		// The logger is created and then looked up under the same package name, which is kept as
		// the single shared instance.
		Logger.logger = com.lormeren.logger.Logger.getLogger(ctx.getPackageName());
		com.lormeren.logger.Logger.toggleLogs(true);
	}

	
    public static void log(Class clazz, String messageLiteral, Object... args)
    {
        // The class's fully qualified name becomes the tag.
        log(clazz.getName(), messageLiteral, args);
    }

    
    public static void log(String tag, String messageLiteral, Object... args)
    {
        // Formats with the device's default locale, so for example %.1f of 2.5 can render as "2,5"
        // on some locales.
        log(tag, String.format(Locale.getDefault(), messageLiteral, args));
    }


    public static void log(Class clazz, String message)
    {
        log(clazz.getName(), message);
    }

    
    public static void log(String tag, String message)
    {
        SCLogger.instance().log(tag, message);
        // The second sink gets the tag inline, e.g. tag "Net" and message "ok" become "(Net) ok".
        logger.debug(String.format("(%s) %s", tag, message));
    }
    
    public static void logDebug( String className, String feature, String method, String message ){
    	// Writes only to Android's Log as "feature method message"; SCLogger and the package
    	// logger never see it.
    	Log.d(className, feature+" "+method+" "+message);
    }
}
