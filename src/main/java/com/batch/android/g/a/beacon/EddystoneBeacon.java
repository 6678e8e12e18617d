/*
 * An Eddystone-UID beacon, with its namespace kept as the base identifier and its instance id
 * stored alongside.
 */
package com.batch.android.g.a.beacon;

/**
 * An Eddystone-UID beacon
 */
public class EddystoneBeacon extends BeaconItem
{
    private String instanceId;

    /**
     * Constructor
     *
     * @param namespace Namespace, 10 bytes in hex
     * @param instanceId Instance id, 6 bytes in hex
     */
    public EddystoneBeacon(String namespace, String instanceId)
    {
        // The namespace goes to the base class, so getUuid returns it.
        super(namespace);
        this.instanceId = instanceId;
    }

    /**
     * Instance id in hex
     */
    public String getInstanceId()
    {
        return instanceId;
    }
}
