/* Stand-in for the Google Play services client library and the device service behind it. */
package com.google.android.gms.common.api;

/**
 * The status of a call: 0 or less is a success.
 */
public class Status {

    private final int statusCode;

    /** @param statusCode the status code */
    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    /** True on success. */
    public boolean isSuccess() {
        return statusCode <= 0;
    }

    /** The status code. */
    public int getStatusCode() {
        return statusCode;
    }
}
