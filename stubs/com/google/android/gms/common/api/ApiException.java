/* Stand-in for the Google Play services client library and the device service behind it. */
package com.google.android.gms.common.api;

/**
 * A failed call, with its status code.
 */
public class ApiException extends Exception {

    private final int statusCode;

    /**
     * @param statusCode the failure's status code
     */
    public ApiException(int statusCode) {
        // Play services builds ApiException from a Status, not an int.
        super(String.valueOf(statusCode));
        this.statusCode = statusCode;
    }

    /** The failure's status code. */
    public int getStatusCode() {
        return statusCode;
    }
}
