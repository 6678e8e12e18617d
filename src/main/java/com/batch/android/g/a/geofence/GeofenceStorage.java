package com.batch.android.g.a.geofence;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Utility class that manages stored geofences state
 */
public class GeofenceStorage
{
    private static final String PREFERENCES_NAME = "BATCH_GEOFENCES_PREFERENCES";
    private static final String KEY_LIST = "GEOFENCES_LIST";

    /**
     * Get previously stored geofence ids
     *
     * @param context
     * @return
     */
    static List<String> getStoredIds(Context context)
    {
        // The result is copied into a new list because the set returned by SharedPreferences must
        // not be modified.
        Set<String> set = getPreferences(context).getStringSet(KEY_LIST, new HashSet<String>());
        return new ArrayList<>(set);
    }

    /**
     * Add ids to storage
     *
     * @param context
     * @param ids
     */
    static void addIds(Context context, List<String> ids)
    {
        SharedPreferences preferences = getPreferences(context);
        Set<String> set = preferences.getStringSet(KEY_LIST, new HashSet<String>());
        // The stored set is copied before adding, because the instance returned by getStringSet
        // must not be changed.
        Set<String> newSet = new HashSet<>(set);
        newSet.addAll(ids);

        // apply writes to disk asynchronously, but later reads in this process see the new set at
        // once.
        preferences.edit().putStringSet(KEY_LIST, newSet).apply();
    }

    /**
     * Check if id is stored
     *
     * @param context
     * @param id
     * @return
     */
    static boolean containsId(Context context, String id)
    {
        Set<String> set = getPreferences(context).getStringSet(KEY_LIST, new HashSet<String>());
        return set.contains(id);
    }

    /**
     * Clear stored ids
     *
     * @param context
     */
    static void clear(Context context)
    {
        // Writes an empty set instead of removing the key. Readers get an empty result either way,
        // because every read defaults to an empty set.
        getPreferences(context).edit().putStringSet(KEY_LIST, new HashSet<String>()).apply();
    }

    /**
     * Remove from storage
     * 
     * @param context
     * @param list
     */
    static void removeIds(Context context, List<String> list) 
    {
        SharedPreferences preferences = getPreferences(context);
        Set<String> ids = preferences.getStringSet(KEY_LIST, new HashSet<String>());
        HashSet<String> newIds = new HashSet<>(ids);

        newIds.removeAll(list);

        preferences.edit().putStringSet(KEY_LIST, newIds).apply();
    }

    /**
     * Get shared preferences for geofences
     *
     * @param context
     * @return
     */
    private static SharedPreferences getPreferences(Context context)
    {
        // MODE_PRIVATE keeps this file readable only by this app.
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Filter list to only send new ids
     *
     * @param context
     * @param sourceList
     *
     * @return
     */
    static List<GeofenceRegion> filterNew(Context context, List<GeofenceRegion> sourceList)
    {
        List<GeofenceRegion> list = new ArrayList<>(sourceList.size());
        // Only ids are compared, so a region whose id is stored is skipped even if its centre or
        // radius changed.
        Set<String> ids = getPreferences(context).getStringSet(KEY_LIST, new HashSet<String>());

        for (GeofenceRegion gf : sourceList)
        {
            if (!ids.contains(gf.getId()))
            {
                list.add(gf);
            }
        }

        return list;
    }


}
