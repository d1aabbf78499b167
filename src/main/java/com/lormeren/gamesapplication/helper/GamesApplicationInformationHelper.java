/*
 * Lazily created singleton for the games library that reports its name and version and gates debug
 * logging through one switch. Logging goes through the library logger when it could be built, and
 * falls back to standard output otherwise.
 */
package com.lormeren.gamesapplication.helper;

import com.lormeren.logger.Logger;

import java.util.Locale;

public class GamesApplicationInformationHelper {

    // single class
    private static GamesApplicationInformationHelper instance;

    public static GamesApplicationInformationHelper instance() {
        if (instance == null) {
            instance = new GamesApplicationInformationHelper();
        }
        return instance;
    }

    // lib information
    public static String getLibName() {
        return "com.lormeren.gamesapplication";
    }

    public static String getLibVersion() {
        return "1.2.0";
    }

    // log stuff
    private boolean logEnabled;
    private Logger logger;

    /**
     * Any failure while creating the logger is swallowed and leaves it null, which is what sends
     * log() down the println path.
     */
    GamesApplicationInformationHelper() {
        logEnabled = false;
        try {
            logger = Logger.getLogger(GamesApplicationInformationHelper.getLibName());
        } catch (Exception ignored) {}
    }

    /**
     * The message is a format pattern filled from args with the default locale, so log("t", "%s
     * joined", "Ana") prints "Ana joined"; nothing prints while logging is disabled.
     */
    public void log(String tag, String message, String... args) {
        if (logger != null) {
            // using logger
            if (logEnabled)
                logger.debugForced(String.format(Locale.getDefault(), message, args));
        } else {
            // using println
            if (logEnabled)
                System.out.println(String.format(Locale.getDefault(), message, args));
        }
    }

    public void setLogEnabled(boolean enabled) {
        this.logEnabled = enabled;
    }
}
