/*
 * Stand-in for the Supersonic mediation SDK (com.supersonic.mediationsdk, adapter API), which no
 * registry serves. Only the members the tree calls (by com.supersonic.adapters). No mediation runs
 * here: no ad network answers with an ad.
 */
package com.supersonic.mediationsdk.logger;

public class SupersonicError {
    private final int errorCode;
    private final String errorMessage;

    public SupersonicError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "errorCode:" + errorCode + ", errorMessage:" + errorMessage;
    }
}
