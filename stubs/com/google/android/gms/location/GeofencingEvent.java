/* Stand-in for the Google Play services client library and the device service behind it. */
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * A geofence transition or error, read from the intent the device sends.
 */
public class GeofencingEvent {

    private final Intent intent;

    private GeofencingEvent(Intent intent) {
        this.intent = intent;
    }

    /** The event carried by the intent. */
    public static GeofencingEvent fromIntent(Intent intent) {
        return new GeofencingEvent(intent);
    }

    /** True for an error event. */
    public boolean hasError() {
        return getErrorCode() != -1;
    }

    /** The error's status code, or -1. */
    public int getErrorCode() {
        // The gms.* extra names are this stub's own, not those Play services writes, so tests put
        // them in the intent.
        return intent.getIntExtra("gms.error_code", -1);
    }

    /** The transition, or -1. */
    public int getGeofenceTransition() {
        return intent.getIntExtra("gms.transition", -1);
    }

    /** The geofences that triggered. */
    public List<Geofence> getTriggeringGeofences() {
        List<Geofence> list = new ArrayList<>();
        String[] ids = intent.getStringArrayExtra("gms.request_ids");
        if (ids != null) {
            for (String id : ids) {
                list.add(new Geofence(id));
            }
        }
        return list;
    }

    /** Where the transition happened. */
    public Location getTriggeringLocation() {
        return intent.getParcelableExtra("gms.location");
    }
}
