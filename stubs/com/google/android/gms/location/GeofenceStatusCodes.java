/* Stand-in for the Google Play services client library and the device service behind it. */
package com.google.android.gms.location;

/**
 * Status codes of the geofencing API.
 */
public final class GeofenceStatusCodes {

    /** Location is off, so geofencing is not available. */
    public static final int GEOFENCE_NOT_AVAILABLE = 1000;
    /** More than 100 geofences for the app. */
    public static final int GEOFENCE_TOO_MANY_GEOFENCES = 1001;
    /** More than 5 PendingIntents for the app. */
    public static final int GEOFENCE_TOO_MANY_PENDING_INTENTS = 1002;

    private GeofenceStatusCodes() {
    }
}
