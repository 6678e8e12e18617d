/*
 * Turns geofence transition intents into app broadcasts, one for each triggering geofence. It
 * registers the geofences again when the device leaves the refresh geofence.
 */
package com.batch.android;

import android.app.IntentService;
import android.content.Intent;

import com.batch.android.core.Logger;
import com.batch.android.g.a.geofence.GeofenceErrors;
import com.batch.android.g.a.geofence.GeofenceManager;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

/**
 * Receives geofence transitions: re-registers on an exit of the refresh geofence, and broadcasts a
 * region's dwell or exit to the app.
 */
public class GeofenceTransitionsIntentService extends IntentService {

    /**
     * Constructor
     */
    public GeofenceTransitionsIntentService() {
        super("GeofenceTransitionsIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        // An event with an error logs the message for its code and handles no geofence.
        if (event.hasError()) {
            Logger.error(GeofenceErrors.messageForCode(event.getErrorCode()));
            return;
        }

        int transition = event.getGeofenceTransition();
        for (Geofence geofence : event.getTriggeringGeofences()) {
            String id = geofence.getRequestId();
            // The refresh geofence reacts only to an exit, which registers again around the
            // location that triggered it; its other transitions are dropped.
            if (GeofenceManager.REFRESH_GEOFENCE_ID.equals(id)) {
                if (transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                    GeofenceManager.getInstance().registerWithLocation(this, event.getTriggeringLocation());
                }
            } else if (transition == Geofence.GEOFENCE_TRANSITION_DWELL) {
                // A dwell is broadcast as the region id plus the enter suffix, limited to this
                // app's package; a plain enter transition sends nothing.
                sendBroadcast(new Intent(id + GeofenceManager.ENTER_ACTION_SUFFIX).setPackage(getPackageName()));
            } else if (transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                sendBroadcast(new Intent(id + GeofenceManager.EXIT_ACTION_SUFFIX).setPackage(getPackageName()));
            }
        }
    }
}
