/* Stand-in for the Google Play services client library and the device service behind it. */
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

/**
 * Geofences to add.
 */
public class GeofencingRequest {

    /** Triggers a dwell for geofences the device is already inside. */
    public static final int INITIAL_TRIGGER_DWELL = 4;

    private final List<Geofence> geofences;

    GeofencingRequest(List<Geofence> geofences) {
        this.geofences = geofences;
    }

    /** The geofences to add. */
    public List<Geofence> getGeofences() {
        return geofences;
    }

    /**
     * Builds a request.
     */
    public static final class Builder {

        private final List<Geofence> geofences = new ArrayList<>();

        /** Sets the initial trigger. */
        public Builder setInitialTrigger(int initialTrigger) {
            // Ignored here; in Play services it decides whether geofences the device is already
            // inside trigger at once.
            return this;
        }

        /** Adds geofences. */
        public Builder addGeofences(List<Geofence> list) {
            geofences.addAll(list);
            return this;
        }

        /** The request. */
        public GeofencingRequest build() {
            return new GeofencingRequest(new ArrayList<>(geofences));
        }
    }
}
