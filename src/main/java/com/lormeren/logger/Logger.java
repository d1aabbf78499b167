/*
 * Keeps one Logger per library name in a static pool and sends debug, error and structured test
 * entries to Crashlytics. A create overload builds a logger, runs setupLog so shared static state
 * is captured once, logs an initial test entry, then stores the logger under its name for
 * getLogger. Debug and error calls use level-tagged entries only when the build is debuggable and
 * logs are switched on; otherwise they record plain tagged strings. A shared hash, computed once
 * from the creation time, is added to every structured test entry.
 */
package com.lormeren.logger;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.lormeren.logger.helper.ApplicationHelper;
import com.lormeren.logger.helper.BuildMode;
import com.lormeren.logger.helper.LoggerInformationHelper;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class Logger {
    /**
     * Name this instance was created under; used as the tag inside formatted test entries.
     */
    private String libName;
    private String appName;
    /**
     * Cached result of the build-mode check; meaningful only once appReleaseMode is no longer
     * unknown.
     */
    private static boolean debugMode;
    private static BuildMode appReleaseMode = BuildMode.BUILD_MODE_UNKOWN;

    private static Context appCtx;

    /**
     * Maps library names to their Logger; values are typed Object and cast back in getLogger.
     */
    private static HashMap<String, Object> loggerPool;
    /**
     * Static, so every entry from every logger in one process run carries the same hash.
     */
    private static String logHash;
    private static boolean logOnOfState = true;

    /**
     * Guards setupLog's one-time capture of the application context.
     */
    private static boolean libraryInitialized = false;

    public static Logger getLogger(String libName) throws RuntimeException {
        // Throws instead of returning null when no logger was registered under this name.
        Logger logger = (Logger) loggerPool.get(libName);
        if (logger == null) {
            throw new RuntimeException("Logger instance not found", new Throwable(String.format("Could NOT find logger instance for lib %s. Maybe you forgot to init the logger.", libName)));
        }  else {
            return logger;
        }

    }

    @Deprecated
    public static void create(Context ctx, String libName, String libVersion) {
        // Passes no test case id, so the untagged test entry is logged.
        create(ctx, libName, libVersion, null);
    }

    public static void create(Context ctx, String libName, String libVersion, String testCaseId) {
        Logger logger = new Logger();
        // Computed only on the first create; the current time's Date hash code is SHA-1 hashed
        // into hex.
        if(logHash == null)
            logHash = sha1(new Date(System.currentTimeMillis()).hashCode());
        // Must run before test: it sets libName and, on first use, appCtx, which the build-mode
        // check reads.
        logger.setupLog(ctx, libName);
        HashMap<String, Object> data = new HashMap<>();
        data.put("libVersion", libVersion);

        // Ids not in the TC_x_y form fall to the untagged variant; for example "TC_GAN_001"
        // passes, "GAN_001" splits into two parts and does not.
        if (testCaseId != null && checkTestCaseIdFormat(testCaseId)) {
            logger.test(data, testCaseId, true);
        } else {
            logger.test(data);
        }

        if (loggerPool == null) {
            loggerPool = new HashMap<String, Object>();
        }
        loggerPool.put(libName, logger);
    }

    public static void create(Context ctx, String libName) {
        Logger logger = new Logger();
        if(logHash == null)
            logHash = sha1(new Date(System.currentTimeMillis()).hashCode());
        logger.setupLog(ctx, libName);
        // The logger is stored only if the package lookup succeeds; on NameNotFoundException the
        // stack trace is printed and nothing is stored, so a later getLogger for this name throws.
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            String version = info.versionName;
            HashMap<String, Object> dataToTest = new HashMap<>();
            // Upper-cased with the device locale, e.g. "core" becomes "CORE".
            dataToTest.put("applicationName", libName.toUpperCase(Locale.getDefault()));
            dataToTest.put("applicationVersion", version);
            logger.test(dataToTest, "TC_LOG_001", true);
            if (loggerPool == null) {
                loggerPool = new HashMap<String, Object>();
            }
            loggerPool.put(libName, logger);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void setupLog(Context ctx, String libName) {
        this.libName = libName;
        if (!libraryInitialized) {
            libraryInitialized = true;
            // Holds the application context rather than the caller's, so a passed Activity is not
            // kept in a static field.
            appCtx = ctx.getApplicationContext();
            HashMap<String, Object> dataToTest = new HashMap<>();
            dataToTest.put("version", LoggerInformationHelper.instance.getLibVersion(ctx));
            loggerPool = dataToTest;
        }
    }

    /*
     * PRIVATE LOG METHODS
     */
    private String getFormattedLog(String libName, HashMap<String, Object> data) {
        JSONObject jsonObject = new JSONObject(data);
        // For example, lib "X" with {"a":1} gives [LORMEREN.X]={"a":1,...}.
        return String.format("[GAZEUS.%s]=%s", libName, jsonObject.toString());
    }

    private void consoleLog(HashMap<String, Object> data, String libName) {
        // Mutates the caller's map, adding the shared hash before formatting.
        data.put("logHash", logHash);
        String formattedLog = getFormattedLog(libName, data);
        // With logs on the entry goes in at INFO level; otherwise as a plain "[CONSOLE] " prefixed
        // string.
        if(isLogOn())
            Crashlytics.log(Log.INFO, "[CONSOLE]", formattedLog);
        else
            Crashlytics.log("[CONSOLE] " + formattedLog);

    }

    /** The build mode is resolved once and cached */
    public static boolean isApplicationInDebugMode(Context ctx) {
        // The first call reads the debuggable flag via ApplicationHelper; later calls return the
        // cached debugMode and ignore ctx.
        if (appReleaseMode == BuildMode.BUILD_MODE_UNKOWN) {
            appReleaseMode = ApplicationHelper.releaseMode(ctx);
            // Only a release build clears debugMode; a debug build sets it.
            if (appReleaseMode == BuildMode.BUILD_MODE_RELEASE) {
                debugMode = false;
            }
            else {
                debugMode = true;
            }
        }
        return debugMode;
    }

    private static String sha1(int value){
        try {
            // Hashes the decimal text of the int, e.g. 42 hashes the UTF-8 bytes of "42", and
            // writes each of the 20 digest bytes as two upper-case hex digits, giving 40
            // characters.
            byte[] sha1hash = MessageDigest.getInstance("SHA-1").digest(String.format("%d", value).getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : sha1hash) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();

        } catch (NoSuchAlgorithmException e) {
            // If SHA-1 is unavailable the stack trace is printed and an empty string is returned.
            e.printStackTrace();
        }
        return "";
    }

    public static void toggleLogs(boolean on){
        // The flag is static, so this switches logging for every Logger instance at once.
        logOnOfState = on;
    }

    public static boolean isLogOn(){
        return logOnOfState;
    }

    public static boolean checkTestCaseIdFormat(String testCaseId) {
        // Accepts ids with exactly three underscore-separated parts whose first part is "TC"; e.g.
        // "TC_LOG_001" passes, while "TC_LOG" and "TC_A_B_C" fail.
        String[] split = testCaseId.split("_");

        return split.length == 3
                && split[0].equals("TC");
    }

    /*
     * PUBLIC LOG METHODS
     */
    /** Debug verbose */
    public void debug(String msg) {
        // Needs a prior create so appCtx is set for the first build-mode check; when either
        // condition fails the message is still recorded as plain text.
        if (isApplicationInDebugMode(appCtx) && isLogOn()) {
            Crashlytics.log(Log.DEBUG, "[DEBUG]", msg);
        } else {
            Crashlytics.log("[DEBUG] " + msg);
        }

    }

    /** Debug verbose, regardless of build mode and log switch */
    public void debugForced(String msg) {
        Crashlytics.log(Log.DEBUG, "[DEBUG]", msg);
    }

    /** Error log */
    public void error(String message) {
        // Same gating as debug: a leveled entry only in a debuggable build with logs on.
        if (isApplicationInDebugMode(appCtx) && isLogOn()) {
            Crashlytics.log(Log.ERROR, "[ERROR]", message);
        } else {
            Crashlytics.log("[ERROR] " + message);
        }

    }

    /** Error log, regardless of build mode and log switch */
    public void errorForced(String message) {
        Crashlytics.log(Log.ERROR, "[ERROR]", message);
    }

    /** Test log without a test case id */
    @Deprecated
    public void test(HashMap<String, Object> dataToTest) {
        // Unlike the other test overload, nothing at all is recorded when the conditions fail.
        if (isApplicationInDebugMode(appCtx) && isLogOn()) {
            consoleLog(dataToTest, this.libName);
        }
    }

    /** Test only if it has everything required */
    public void test(HashMap<String, Object> dataToTest, String testCaseId, boolean completed) {
        // If any of the three checks fails, an error entry naming the id is recorded instead of
        // the test data.
        if (isApplicationInDebugMode(appCtx) && isLogOn() && checkTestCaseIdFormat(testCaseId)) {
            // Writes into the caller's map, so it is changed after the call.
            dataToTest.put("completed", completed);
            dataToTest.put("testCaseCode", testCaseId);
            consoleLog(dataToTest, this.libName);
        } else {
            Crashlytics.log("[ERROR] " + "Got an error with testCaseId: " + testCaseId);
        }
    }

}
