package com.batch.android.g.a.geofence;

/**
 * Utility to compute distance
 */
public final class GeoDistance
{
    /**
     * Radius of earth in meters
     */
    private static final double EARTH_RADIUS_M = 6371000.0;

    /**
     * Hidden constructor
     */
    private GeoDistance()
    {

    }

    /**
     * Calculate distance between two coordinates in meters
     *
     * @param lat1
     * @param lng1
     * @param lat2
     * @param lng2
     * @return
     */
    public static double distanceMeters(double lat1, double lng1, double lat2, double lng2)
    {
        // Haversine great-circle distance on a sphere of radius EARTH_RADIUS_M. For example, one
        // degree of latitude along a meridian gives 6371000 × π/180 ≈ 111195 m.
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double sindLat = Math.sin(dLat / 2);
        double sindLng = Math.sin(dLng / 2);
        double a = Math.pow(sindLat, 2) + Math.pow(sindLng, 2) * Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2));
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

        return EARTH_RADIUS_M * c;
    }

    /**
     * Is coordinate within radius
     * 
     * @param latitude
     * @param longitude
     * @param geofence
     * @return
     */
    public static boolean isWithinRadius(double latitude, double longitude, GeofenceRegion geofence)
    {
        double distance = distanceMeters(latitude, longitude, geofence.getLatitude(), geofence.getLongitude());
        // The comparison is strict, so a point exactly on the circle counts as outside.
        return distance < geofence.getRadius();
    }
}
