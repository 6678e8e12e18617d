/* Stand-in for the Google Play services client library and the device service behind it. */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Adds and removes the app's geofences, kept in memory per PendingIntent.
 */
public class GeofencingClient {

    private static final int MAX_GEOFENCES = 100;
    private static final int MAX_PENDING_INTENTS = 5;
    /**
     * Kept in this process's memory only, per application context.
     */
    private static final Map<Context, Map<PendingIntent, List<Geofence>>> APPS = new WeakHashMap<>();

    private final Context context;
    private final Map<PendingIntent, List<Geofence>> geofences;

    GeofencingClient(Context context) {
        this.context = context.getApplicationContext();
        synchronized (APPS) {
            if (!APPS.containsKey(this.context)) {
                APPS.put(this.context, new HashMap<PendingIntent, List<Geofence>>());
            }
            geofences = APPS.get(this.context);
        }
    }

    /** Adds the request's geofences; fails past 100 geofences, 5 PendingIntents, or with location off. */
    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        synchronized (geofences) {
            int count = request.getGeofences().size();
            for (List<Geofence> list : geofences.values()) {
                count += list.size();
            }
            ApiException failure = checkAvailable();
            List<Geofence> added = geofences.get(pendingIntent);
            if (failure != null) {
                return new Task<>(failure);
            }
            if (count > MAX_GEOFENCES) {
                return new Task<>(new ApiException(GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES));
            }
            if (added == null && geofences.size() >= MAX_PENDING_INTENTS) {
                return new Task<>(new ApiException(GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS));
            }
            if (added == null) {
                added = new ArrayList<>();
                geofences.put(pendingIntent, added);
            }
            // Ids already added are appended again, not replaced as in Play services, so re-adding
            // a geofence counts twice toward 100.
            added.addAll(request.getGeofences());
            return new Task<>(null);
        }
    }

    /** Removes the geofences added with the PendingIntent; fails with location off. */
    public Task<Void> removeGeofences(PendingIntent pendingIntent) {
        synchronized (geofences) {
            ApiException failure = checkAvailable();
            if (failure == null) {
                geofences.remove(pendingIntent);
            }
            return new Task<>(failure);
        }
    }

    private ApiException checkAvailable() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? null
                : new ApiException(GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE);
    }
}
