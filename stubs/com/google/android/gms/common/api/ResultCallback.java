/* Stand-in for the Google Play services client library and the device service behind it. */
package com.google.android.gms.common.api;

/**
 * Receives the result of a call.
 */
public interface ResultCallback<R> {

    /** Called with the result. */
    void onResult(R result);
}
