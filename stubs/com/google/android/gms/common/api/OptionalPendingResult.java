/*
 * Stand-in for Google Play services' GoogleApiClient (play-services-base), which no registry
 * serves. Only the members the tree calls.
 * OptionalPendingResult: a result that may already be there (isDone) or comes to a callback.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class OptionalPendingResult<R> {
    private final R result;

    public OptionalPendingResult(R result) {
        this.result = result;
    }

    /**
     * Always true here, unlike the real result.
     */
    public boolean isDone() {
        return true;
    }

    public R get() {
        return result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }
}
