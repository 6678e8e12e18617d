package com.batch.android.g.a.beacon;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.batch.android.BeaconIntentService;
import com.batch.android.core.Logger;
import com.batch.android.module.proximity.AbstractManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Handles beacon management.
 */
public class BeaconManager extends AbstractManager
{
    /**
     * Play services version
     */
    private static final int PLAY_SERVICES_VERSION = 11010000;
    /**
     * Singleton instance
     */
    private static BeaconManager instance;
    /**
     * List of beacons items
     */
    private List<BeaconItem> beacons = null;

    private BeaconManager()
    {
        // Private constructor

    }

    /**
     * Get instance
     * 
     * @return Instance
     */
    public static BeaconManager getInstance()
    {
        // Created on the first call and reused afterwards. BeaconSubscribeTask reaches the same
        // instance through this method.
        if (instance == null)
        {
            instance = new BeaconManager();
        }
        return instance;
    }

    /**
     * Check if environment is compatible and start service if so
     * 
     * @param context
     * @return true if compatible
     */
    private boolean hasStartService(Context context)
    {
        // getCompatibility always returns NOT_ENABLED_IN_BUILD_GRADLE here, so this method logs
        // that message and returns false, and startService is never reached.
        CompatibilityStatus status = getCompatibility(context);

        if (status == CompatibilityStatus.COMPATIBLE)
        {
            startService(context);
            return true;
        }
        else
        {
            Logger.error(CompatibilityStatus.ERROR_TAG, status.getMessage());
        }

        return false;
    }

    /**
     * Register beacons
     *
     * @param context
     * @param beacons
     */
    public void register(Context context, List<BeaconItem> beacons)
    {
        // The list is copied, so later changes to the caller's list do not alter what getBeacons
        // returns. A null list throws here, before any task is queued.
        this.beacons = new ArrayList<>(beacons);
        // The task is queued even when the compatibility check below fails.
        addTask(new BeaconSubscribeTask(beacons));
        hasStartService(context);
    }

    /** 
     * Create pending intent for beacons
     * 
     * @param context
     * @return
     */
    PendingIntent createPendingIntent(Context context)
    {
        Intent intent = new Intent(context, BeaconIntentService.class);
        // With FLAG_UPDATE_CURRENT, every call returns the same PendingIntent with request code 0,
        // so a later unsubscribe matches the earlier subscription.
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Get registered beacons
     * 
     * @return
     */
    public List<BeaconItem> getBeacons()
    {
        // Null means register has not been called yet, which callers must tell apart from an empty
        // registration.
        if (beacons == null)
        {
            return null;
        }
        // This is a read-only view of the stored copy. A later register replaces the field, so a
        // view taken earlier keeps showing the previous list.
        return Collections.unmodifiableList(beacons);
    }

    /**
     * Checks if device is compliant
     * 
     * @param context
     * @return
     */
    @SuppressLint("MissingPermission")
    public CompatibilityStatus getCompatibility(Context context)
    {
        // Beacons are not enabled in this build
        return CompatibilityStatus.NOT_ENABLED_IN_BUILD_GRADLE;
    }

    /**
     * Compatibility Status
     */
    public enum CompatibilityStatus
    {

        /**
         * Each code repeats the constant's own name. The message is what hasStartService logs
         * under ERROR_TAG.
         */
        PERMISSION_NOT_GRANTED("PERMISSION_NOT_GRANTED", "BLUETOOTH and BLUETOOTH_ADMIN permissions are required."),
        NOT_ENABLED_IN_BUILD_GRADLE("NOT_ENABLED_IN_BUILD_GRADLE", "You have do add buildConfigField \"boolean\", \"ENABLE_BEACONS\", \"true\" in your build.gradle."),
        NEARBY_PLAY_SERVICES_NOT_COMPILED("NEARBY_PLAY_SERVICES_NOT_COMPILED", "com.google.android.gms:play-services-nearby not referenced in build.gradle"),
        INVALID_PLAY_SERVICE_VERSION_IN_GRADLE("INVALID_PLAY_SERVICE_VERSION_IN_GRADLE", "Invalid Play Service is set in build.gradle."),
        DEVICE_NOT_SUPPORT_PLAY_SERVICE_VERSION("DEVICE_NOT_SUPPORT_PLAY_SERVICE_VERSION", "This device does not support this play service version."),
        DEVICE_MUST_UPDATE_PLAY_SERVICE_VERSION("DEVICE_MUST_UPDATE_PLAY_SERVICE_VERSION", "You must update Play Service Version on this device."),
        DEVICE_NOT_SUPPORT_BLUETOOTH("DEVICE_NOT_SUPPORT_BLUETOOTH", "This device does not support Bluetooth."),
        DEVICE_NOT_SUPPORT_BLE("DEVICE_NOT_SUPPORT_BLE", "This device does not support BLE."),
        COMPATIBLE("COMPATIBLE", "This device is compatible.");

        public static final String ERROR_TAG = "BEACON_ERROR";

        private String code;
        private String message;

        /**
         * Compatibility status
         * 
         * @param code
         * @param message
         */
        private CompatibilityStatus(String code, String message)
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
