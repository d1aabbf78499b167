/*
 * Stand-in for the Supersonic mediation SDK (com.supersonic.mediationsdk, adapter API), which no
 * registry serves. Only the members the tree calls (by com.supersonic.adapters). No mediation runs
 * here: no ad network answers with an ad.
 */
package com.supersonic.mediationsdk.utils;

import com.supersonic.mediationsdk.logger.SupersonicError;

public class ErrorBuilder {
    private static final int ERROR_CODE_KEY_NOT_SET = 505;
    private static final int ERROR_CODE_INVALID_KEY_VALUE = 506;

    public static SupersonicError buildKeyNotSetError(String key, String provider, String optionalReason) {
        return new SupersonicError(ERROR_CODE_KEY_NOT_SET, "Init Fail - " + provider + " - " + key + " is not set"
                + (optionalReason != null ? " - " + optionalReason : ""));
    }

    public static SupersonicError buildInvalidKeyValueError(String key, String provider, String optionalReason) {
        return new SupersonicError(ERROR_CODE_INVALID_KEY_VALUE, "Init Fail - " + provider + " - " + key + " value is not valid"
                + (optionalReason != null ? " - " + optionalReason : ""));
    }
}
