/*
 * A circle to watch, given by an id, centre coordinates and a radius. The values are set once in
 * the constructor and there are no setters.
 */
package com.batch.android.g.a.geofence;

/**
 * A circular region to watch
 */
public class GeofenceRegion
{
    private String id;
    private double latitude;
    private double longitude;
    /**
     * In metres, as a float, stored as given; the example app uses 100 to 200.
     */
    private float radius;

    /**
     * Constructor
     *
     * @param id
     * @param latitude
     * @param longitude
     * @param radius in meters
     */
    public GeofenceRegion(String id, double latitude, double longitude, float radius)
    {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    /**
     * Region id
     */
    public String getId()
    {
        return id;
    }

    /**
     * Centre latitude
     */
    public double getLatitude()
    {
        return latitude;
    }

    /**
     * Centre longitude
     */
    public double getLongitude()
    {
        return longitude;
    }

    /**
     * Radius in meters
     */
    public float getRadius()
    {
        return radius;
    }
}
