/*
 * An iBeacon identified by its proximity UUID plus major and minor values.
 */
package com.batch.android.g.a.beacon;

/**
 * An iBeacon
 */
public class IBeacon extends BeaconItem
{
    /**
     * Stored as signed shorts, so each value ranges from -32768 to 32767; callers cast, as in
     * (short) 1.
     */
    private short major;
    private short minor;

    /**
     * Constructor
     *
     * @param uuid Proximity UUID
     * @param major
     * @param minor
     */
    public IBeacon(String uuid, short major, short minor)
    {
        super(uuid);
        this.major = major;
        this.minor = minor;
    }

    /**
     * Major value
     */
    public short getMajor()
    {
        return major;
    }

    /**
     * Minor value
     */
    public short getMinor()
    {
        return minor;
    }
}
