/*
 * Base of the beacon kinds, holding the one identifier they share: an iBeacon's UUID or an
 * Eddystone namespace.
 */
package com.batch.android.g.a.beacon;

/**
 * A beacon to scan for
 */
public abstract class BeaconItem
{
    private String uuid;

    /**
     * Constructor
     *
     * @param uuid
     */
    protected BeaconItem(String uuid)
    {
        this.uuid = uuid;
    }

    /**
     * Beacon UUID, or Eddystone namespace
     */
    public String getUuid()
    {
        return uuid;
    }
}
