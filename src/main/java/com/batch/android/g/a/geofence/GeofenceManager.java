package com.batch.android.g.a.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.batch.android.GeofenceTransitionsIntentService;
import com.batch.android.core.Logger;
import com.batch.android.module.proximity.AbstractManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Handles geofence management.
 */
public class GeofenceManager extends AbstractManager
{
    /**
     * Package-visible so GeofenceRegisterTask reads it at run time. The refresh geofence takes one
     * of these slots, so at most maxGeofences - 1 regions are registered.
     */
    static int maxGeofences = 20;

    /**
     * Geofence id used as a global refresh
     */
    public static final String REFRESH_GEOFENCE_ID = "GLOBAL_REFRESH_GEOFENCE";
    /**
     * Suffix for enter actions
     */
    public static final String ENTER_ACTION_SUFFIX = "_GEOFENCE_ENTER";
    /**
     * Suffix for exit actions
     */
    public static final String EXIT_ACTION_SUFFIX = "_GEOFENCE_EXIT";
    /**
     * Exit meta data suffix
     */
    public static final String EXIT_META_SUFFIX = "_GEOFENCE_EXIT_META";
    /**
     * Play services version
     */
    private static final int PLAY_SERVICES_VERSION = 11010000;
    /**
     * Singleton instance
     */
    private static GeofenceManager instance;
    /**
     * Geofences registered
     */
    private List<GeofenceRegion> geofences;
    /**
     * Pending intent for geofence transitions
     */
    private PendingIntent pendingIntent;
    /**
     * Currently active geofences
     */
    private List<GeofenceRegion> activeGeofences;
    /**
     * Listener notified of active geofences
     */
    private GeofenceListener listener = new GeofenceListener()
    {
        @Override
        public void onGeofencesUpdated(List<GeofenceRegion> geofences)
        {

        }
    };

    /**
     * Private constructor
     */
    private GeofenceManager()
    {
        // Private constructor
    }

    /**
     * Get instance
     * 
     * @return Instance
     */
    public static GeofenceManager getInstance()
    {
        // Created on the first call. GeofenceRegisterTask reaches the same instance through this
        // method.
        if (instance == null)
        {
            instance = new GeofenceManager();
        }
        return instance;
    }

    /**
     * Set maxGeofences values (100 max, 0 min)
     * @param val
     */
    public static void setMaxGeofences(int val)
    {
        // Clamped to the range 0..100: for example, 150 becomes 100 and -5 becomes 0. At 0 or 1
        // the register task has no slot left for regions and registers nothing.
        maxGeofences = Math.max(0, Math.min(100, val));
    }

    //
    //
    //  Geofence Registration and Notification
    //
    //

    /**
     * Register stored geofences with a known location
     *
     * @param c
     * @param l
     */
    public void registerWithLocation(Context c, Location l)
    {
        // Does nothing until register has supplied a list. The given location lets the task skip
        // its own location lookup.
        if (geofences == null)
        {
            return;
        }

        addTask(new GeofenceRegisterTask(geofences, l));

        hasStartService(c);
    }

    /**
     * Register geofences
     *
     * @param context
     * @param list
     */
    public void register(Context context, List<GeofenceRegion> list)
    {
        // Kept so registerWithLocation can later re-register the same list with a known location.
        geofences = new ArrayList<>(list);
        addTask(new GeofenceRegisterTask(list));

        // The task is queued even when the compatibility check fails.
        hasStartService(context);
    }

    /**
     * Set listener
     *
     * @param newListener
     */
    public void setListener(GeofenceListener newListener)
    {
        // A null listener is replaced by a no-op, so updateActiveGeofences never needs a null
        // check.
        if (newListener != null)
        {
            this.listener = newListener;
        }
        else
        {
            // Set to empty listener
            this.listener = new GeofenceListener()
            {
                @Override
                public void onGeofencesUpdated(List<GeofenceRegion> geofences)
                {

                }
            };
        }
    }

    /**
     * Notify new active geofences to listener
     *
     * @param geofenceRegions
     */
    public void updateActiveGeofences(List<GeofenceRegion> geofenceRegions)
    {
        // The listener receives a read-only view of a private copy, so neither side can change the
        // other's list.
        activeGeofences = new ArrayList<>(geofenceRegions);
        listener.onGeofencesUpdated(Collections.unmodifiableList(activeGeofences));
    }


    /**
     * Checks if device is compliant
     * 
     * @param context
     * @return
     */
    public GeofenceStatus getCompatibility(Context context)
    {
        // Geofences are not enabled in this build
        return GeofenceStatus.NOT_ENABLED_IN_BUILD_GRADLE;
    }

    // Intent that is called when device enters or exits with geofence
    PendingIntent getPendingIntent(Context context)
    {
        // Created once and cached, so removeGeofences and addGeofences use the same PendingIntent
        // instance. FLAG_CANCEL_CURRENT only acts at this first creation.
        if (pendingIntent == null)
        {
            Intent intent = new Intent(context, GeofenceTransitionsIntentService.class);
            pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        return pendingIntent;
    }

    /**
     * Check if environment is compatible and start service if so
     *
     * @param context
     * @return true if compatible
     */
    public boolean hasStartService(Context context)
    {
        // getCompatibility always returns NOT_ENABLED_IN_BUILD_GRADLE here, so this method logs
        // and returns false without starting the service.
        GeofenceStatus status = getCompatibility(context);

        if (status == GeofenceStatus.COMPATIBLE)
        {
            startService(context);
            return true;
        }
        else
        {
            Logger.error(false, status.getMessage());
        }

        return false;
    }

    /**
     * Compatibility status for Geofences
     */
    public enum GeofenceStatus
    {

        /**
         * Each code repeats the constant's own name. The message is what hasStartService logs.
         */
        PERMISSION_NOT_GRANTED("PERMISSION_NOT_GRANTED", "ACCESS_FINE_LOCATION permission is required."),
        INVALID_DEVICE_LOCATION_MODE("INVALID_DEVICE_LOCATION_MODE", "Location must be enabled and Device->Location->Mode must be set to High Accuracy."),
        INVALID_PLAY_SERVICE_VERSION_IN_GRADLE("INVALID_PLAY_SERVICE_VERSION_IN_GRADLE", "Invalid Play Service is set in build.gradle."),
        DEVICE_NOT_SUPPORT_PLAY_SERVICE_VERSION("DEVICE_NOT_SUPPORT_PLAY_SERVICE_VERSION", "This device does not support this play service version."),
        DEVICE_MUST_UPDATE_PLAY_SERVICE_VERSION("DEVICE_MUST_UPDATE_PLAY_SERVICE_VERSION", "You must update Play Service Version on this device."),
        LOCATION_PLAY_SERVICES_NOT_COMPILED("LOCATION_PLAY_SERVICES_NOT_COMPILED", "com.google.android.gms:play-services-location not referenced in build.gradle"),
        NOT_ENABLED_IN_BUILD_GRADLE("NOT_ENABLED_IN_BUILD_GRADLE", "You have do add buildConfigField \"boolean\", \"ENABLE_GEOFENCES\", \"true\" in your build.gradle."),
        COMPATIBLE("COMPATIBLE", "This device is compatible.");

        public static final String ERROR_TAG = "GEOFENCING_ERROR";

        private String code;
        private String message;

        /**
         * GeofenceStatus constructor
         * 
         * @param code
         * @param message
         */
        private GeofenceStatus(String code, String message)
        {
            this.code = code;
            this.message = message;
        }

        public String getCode()
        {
            return code;
        }

        public String getMessage()
        {
            return message;
        }
    }
}
