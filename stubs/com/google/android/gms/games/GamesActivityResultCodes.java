/*
 * Stand-in for Google Play Games services (play-services-games), which no registry serves. Only
 * the members the tree calls. Its GoogleApiClient never connects (sign-in refused), so scores,
 * achievements and events are accepted and dropped.
 */
package com.google.android.gms.games;

public final class GamesActivityResultCodes {
    public static final int RESULT_RECONNECT_REQUIRED = 10001;
    public static final int RESULT_SIGN_IN_FAILED = 10002;
    public static final int RESULT_LICENSE_FAILED = 10003;
    public static final int RESULT_APP_MISCONFIGURED = 10004;

    private GamesActivityResultCodes() {
    }
}
