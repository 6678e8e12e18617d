/* Stand-in for the Google Play services client library and the device service behind it. */
package com.google.android.gms.common.api;

/**
 * The result of a call; calls here complete at once.
 */
public class PendingResult<R> {

    private final R result;

    /** @param result the call's result */
    public PendingResult(R result) {
        this.result = result;
    }

    /** Hands the result to the callback. */
    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(result);
    }
}
