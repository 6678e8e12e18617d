/* Stand-in for the Google Play services client library and the device service behind it. */
package com.google.android.gms.location;

/**
 * How often and how precisely to update the location.
 */
public class LocationRequest {

    /** Most precise, from GPS. */
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval;
    int priority;

    /** A new request. */
    public static LocationRequest create() {
        return new LocationRequest();
    }

    /** Sets the update interval in milliseconds. */
    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    /** Sets the fastest interval in milliseconds. */
    public LocationRequest setFastestInterval(long millis) {
        // Ignores the value in this stub, unlike Play services, which stores the fastest interval.
        return this;
    }

    /** Sets the priority. */
    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
