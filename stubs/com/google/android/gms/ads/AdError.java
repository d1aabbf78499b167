/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads 19.x, which
 * carries both the legacy and the new API), which no registry serves. Only the members the tree
 * calls. There are no ads here: every load fails with no fill (ERROR_CODE_NO_FILL), answered
 * asynchronously on the main looper, so the callers' own no-ad paths run.
 */
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;
    private final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "AdError{code=" + code + ", message=" + message + ", domain=" + domain + "}";
    }
}
