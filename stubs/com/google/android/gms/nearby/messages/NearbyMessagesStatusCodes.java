/* Stand-in for the Google Play services client library and the device service behind it. */
package com.google.android.gms.nearby.messages;

/**
 * Status codes of the Nearby messages API.
 */
public final class NearbyMessagesStatusCodes {

    /** Bluetooth is off. */
    public static final int BLUETOOTH_OFF = 2820;

    private NearbyMessagesStatusCodes() {
    }

    /** The code's name. */
    public static String getStatusCodeString(int statusCode) {
        // Names only BLUETOOTH_OFF here, unlike Play services.
        return statusCode == BLUETOOTH_OFF ? "BLUETOOTH_OFF" : "unknown status code: " + statusCode;
    }
}
