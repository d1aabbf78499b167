package com.lormeren.logger.helper;

import android.content.Context;

/**
 * Name and version of the logger library, written into the log pool when the first logger is
 * set up.
 */
public class LoggerInformationHelper {

    /**
     * Created eagerly and the only instance, since the constructor is private.
     */
    public static final LoggerInformationHelper instance = new LoggerInformationHelper();

    /**
     * A fixed string, updated by hand with each release of the library.
     */
    private static final String LIB_VERSION = "1.0.0";

    private LoggerInformationHelper() {
    }

    /**
     * The version of this library, not of the app that uses it; the context is not needed for it.
     */
    public String getLibVersion(Context ctx) {
        return LIB_VERSION;
    }
}
