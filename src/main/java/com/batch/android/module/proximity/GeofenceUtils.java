/*
 * A helper that pulls the ids out of a list of geofence regions.
 */
package com.batch.android.module.proximity;

import com.batch.android.g.a.geofence.GeofenceRegion;

import java.util.ArrayList;
import java.util.List;

/**
 * Geofence helpers
 */
public final class GeofenceUtils
{
    private GeofenceUtils()
    {
        // Static members only
    }

    /**
     * The regions' ids, in order
     *
     * @param regions
     * @return
     */
    public static List<String> getIds(List<GeofenceRegion> regions)
    {
        // Sized to the input; an empty list gives an empty list, and order and duplicates are
        // kept.
        List<String> ids = new ArrayList<>(regions.size());
        for (GeofenceRegion region : regions)
        {
            ids.add(region.getId());
        }
        return ids;
    }
}
