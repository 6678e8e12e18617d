package com.batch.android.g.a.geofence;

import java.util.List;

/**
 * Notified of the active geofences
 */
public interface GeofenceListener
{
    /**
     * Called with the active geofences, the refresh region first
     *
     * @param geofences
     */
    void onGeofencesUpdated(List<GeofenceRegion> geofences);
}
