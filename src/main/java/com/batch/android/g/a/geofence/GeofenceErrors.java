package com.batch.android.g.a.geofence;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.GeofenceStatusCodes;

/**
 * Google Geofence Error Parser
 */
public class GeofenceErrors
{
    /**
     * Hidden constructor
     */
    private GeofenceErrors()
    {
        // Static members only
    }

    /**
     * Map Google Geofence error code to a readable String
     * 
     * @param errorCode
     * @return readable string
     */
    public static String messageForCode(int errorCode)
    {
        // Any code other than these three falls back to the generic message.
        switch (errorCode)
        {
            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                return "Geofence not available.";
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                return "Too many geofences are registered.";
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return "Too many geofence pending intents.";
            default:
                return "Unknown geofence error.";
        }
    }

    /**
     * Map Exception to readable String
     * 
     * @param e
     * @return
     */
    public static String messageForException(Exception e)
    {
        // Only ApiException carries a status code. Any other exception, and null, gets the generic
        // message.
        if (e instanceof ApiException)
        {
            int statusCode = ((ApiException) e).getStatusCode();
            return messageForCode(statusCode);
        }
        else
        {
            return "Unknown geofence error.";
        }
    }
}
