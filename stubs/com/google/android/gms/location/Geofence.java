/* Stand-in for the Google Play services client library and the device service behind it. */
package com.google.android.gms.location;

/**
 * A geofence, known by its request id.
 */
public class Geofence {

    /** Transition on entering. */
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    /** Transition on leaving. */
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    /** Transition after staying inside for the loitering delay. */
    public static final int GEOFENCE_TRANSITION_DWELL = 4;
    /** Expiration duration of a geofence that never expires. */
    public static final long NEVER_EXPIRE = -1L;

    private final String requestId;

    Geofence(String requestId) {
        this.requestId = requestId;
    }

    /** The request id. */
    public String getRequestId() {
        return requestId;
    }

    /**
     * Builds a geofence.
     */
    public static final class Builder {

        private String requestId;

        /** Sets the request id. */
        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        /** Sets the circle watched. */
        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            return this;
        }

        /** Sets the transitions that trigger. */
        public Builder setTransitionTypes(int transitionTypes) {
            return this;
        }

        /** Sets the dwell delay in milliseconds. */
        public Builder setLoiteringDelay(int loiteringDelayMs) {
            return this;
        }

        /** Sets the lifetime in milliseconds. */
        public Builder setExpirationDuration(long durationMs) {
            return this;
        }

        /** The geofence. */
        public Geofence build() {
            // Keeps only the request id and checks nothing; Play services' build throws when the
            // region, transitions or expiration were not set.
            return new Geofence(requestId);
        }
    }
}
