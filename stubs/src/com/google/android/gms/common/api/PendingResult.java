// Plain stand-in for Google Play services (play-services-base): PendingResult.
package com.google.android.gms.common.api;

/** A result that is already known; the callback receives it at once. */
public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
