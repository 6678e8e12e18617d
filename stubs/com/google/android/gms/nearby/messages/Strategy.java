/* Stand-in for the Google Play services client library and the device service behind it. */
package com.google.android.gms.nearby.messages;

/**
 * How to scan for messages.
 */
public final class Strategy {

    /** Scans with Bluetooth Low Energy only. */
    public static final Strategy BLE_ONLY = new Strategy();

    private Strategy() {
    }
}
