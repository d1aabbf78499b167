/*
 * Stand-in for Google Play services base (play-services-base / basement), which no registry
 * serves. Only the members the tree calls.
 * ConnectionResult: the outcome of a failed GoogleApiClient connection; the stand-in's clients
 * always connect, so none is handed out.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int NETWORK_ERROR = 7;
    public static final int CANCELED = 13;
    public static final int TIMEOUT = 14;
    public static final int INTERRUPTED = 15;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** No failure here has a resolution: there is no sign-in screen to send the user to. */
    public boolean hasResolution() {
        return false;
    }

    /**
     * Does nothing here; the real method starts the resolution's intent.
     */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + GoogleApiAvailability.getInstance().getErrorString(errorCode)
                + ", resolution=null}";
    }
}
