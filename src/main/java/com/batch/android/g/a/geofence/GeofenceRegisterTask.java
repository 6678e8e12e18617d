/*
 * Registers geofence regions with the Play services Geofencing API, nearest first, up to a device
 * cap, plus one refresh geofence centred on the user. execute picks the path: with no location it
 * tries the last fixes cached by the providers, and if there are none it requests a live fix with
 * a 30 s timeout, then calls registerGeofences. registerGeofences removes every geofence on the
 * GeofenceManager PendingIntent and clears stored ids, then on an executor thread waits for that
 * step, keeps regions not yet stored, sorts them by distance, trims them to the cap, and adds
 * them. The location field is shared state: whichever path runs sets it before registerGeofences
 * reads it.
 */
package com.batch.android.g.a.geofence;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.batch.android.core.ExecutorProvider;
import com.batch.android.core.Logger;
import com.batch.android.module.proximity.AbstractTask;
import com.batch.android.module.proximity.GeofenceUtils;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Task that registers given geofence regions to android
 */
public class GeofenceRegisterTask extends AbstractTask
{
    /**
     * Copy of the regions given at construction; after registration it also sets the order of the
     * active list and supplies the ids that get stored.
     */
    private List<GeofenceRegion> geofences;
    /**
     * Loitering delay in milliseconds
     */
    private static final int GEOFENCE_LOITER_DELAY_MS = 10000;
    /**
     * Timeout for location retrieval
     */
    private static final long LOCATION_TIMEOUT_MS = 30000;
    /**
     * Location update interval
     */
    private static final long LOCATION_INTERVAL_MS = 10000;
    /**
     * Fastest location update interval
     */
    private static final long FASTEST_INTERVAL_MS = 1666;
    /**
     * User location
     */
    private Location location;

    /**
     * Constructor
     *
     * @param list
     */
    GeofenceRegisterTask(List<GeofenceRegion> list)
    {
        // Binds the task to the GeofenceManager singleton, which supplies the PendingIntent and
        // receives the active list.
        super(GeofenceManager.getInstance());

        this.geofences = new ArrayList<>(list);
    }

    /**
     * Constructor
     *
     * @param list
     * @param location
     */
    GeofenceRegisterTask(List<GeofenceRegion> list, Location location)
    {
        // With a known location, execute skips the location lookup.
        super(GeofenceManager.getInstance());

        this.geofences = new ArrayList<>(list);
        this.location = location;
    }

    @Override
    public void execute(Context context)
    {
        Logger.info("Running RegisterGeofencesTask.");
        // Both paths pass the application context, so the async callbacks below hold no activity
        // context.
        if (location == null)
        {
            Logger.info("Location is null. Load location and run task");
            requestLocation(context.getApplicationContext());
        }
        else
        {
            Logger.info("Location found. Running task with location");
            registerGeofences(context.getApplicationContext());
        }
    }

    private void requestLocation(final Context context)
    {
        // Tries the cheapest source first: fixes already cached by the enabled providers.
        location = findBestLastLocation(context);
        if (location == null)
        {
            // Location request
            final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                   .addApi(LocationServices.API)
                   .build();

            try 
            {
                // blockingConnect blocks the calling thread for up to 10 s. Only a thrown
                // exception is caught here; a connect that returns without success is caught by
                // the isConnected check below.
                googleApiClient.blockingConnect(10, TimeUnit.SECONDS);
            } 
            catch (Exception e) 
            {
                Logger.error("Google Api Client cannot connect.", e);
                onFailure(context);
                return;
            }

            // The location request and the timeout are set up on the main looper, so the listener
            // and the timeout Runnable both run on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    // High-accuracy updates every 10 s, at most every 1666 ms; only the first fix
                    // is used.
                    LocationRequest request = LocationRequest.create()
                            .setInterval(LOCATION_INTERVAL_MS)
                            .setFastestInterval(FASTEST_INTERVAL_MS)
                            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

                    // true means the request is still pending. Whichever comes first, the first
                    // fix, the timeout or a failed connection, flips it to false and acts, and the
                    // others then do nothing.
                    final AtomicBoolean handled = new AtomicBoolean(true);

                    final LocationListener listener = new LocationListener()
                    {
                        @Override
                        public void onLocationChanged(Location l)
                        {
                            if (handled.compareAndSet(true, false))
                            {
                                // Stores the fix in the field before registerGeofences reads it
                                // for the distances and for the refresh geofence centre.
                                GeofenceRegisterTask.this.location = l;
                                // Stops updates and disconnects, because this client was built
                                // only for this single lookup.
                                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
                                googleApiClient.disconnect();
                                registerGeofences(context);
                            }
                        }
                    };

                    // The no-argument Handler binds to the current looper, the main one here;
                    // after 30 s with no fix the task fails.
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (handled.compareAndSet(true, false))
                            {
                                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, listener);
                                googleApiClient.disconnect();
                                onFailure(context);
                                Logger.error("FusedLocationApi timeout. Can't get user location.", new IllegalStateException());
                            }
                        }
                    }, LOCATION_TIMEOUT_MS);

                    // If the connection did not succeed, the pending timeout is defused by setting
                    // the flag and the task fails at once.
                    if (googleApiClient.isConnected())
                    {
                        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, request, listener);
                    }
                    else
                    {
                        handled.set(false);
                        onFailure(context);
                        Logger.error("GoogleApiClient not connected. Can't get user location.", new IllegalStateException());
                    }
                }
            });
        }
        else
        {
            // A cached fix exists, so no client or live request is needed.
            registerGeofences(context);
        }
    }

    /**
     * Get user last known location
     * 
     * @param context
     * @return
     */
    private Location findBestLastLocation(Context context)
    {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location bestLocation = null;

        // getProviders(true) returns only enabled providers; if none has a cached fix, the result
        // is null.
        List<String> matchingProviders = locationManager.getProviders(true);
        for (String provider : matchingProviders)
        {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null)
            {
                if (bestLocation == null)
                {
                    bestLocation = location;
                }
                else
                {
                    // getAccuracy is a radius in metres, so lower is better: a 12 m fix beats a 40
                    // m fix, and on a tie the earlier provider's fix is kept.
                    if (location.getAccuracy() < bestLocation.getAccuracy())
                    {
                        bestLocation = location;
                    }
                }
            }
        }

        return bestLocation;
    }

    /**
     * Create and register geofences
     *
     * @param context
     */
    @SuppressWarnings("PMD.MissingPermission")
    private void registerGeofences(final Context context)
    {
        // The single permit is taken at once, so the worker below blocks until the clear callback
        // releases it; this makes the storage clear happen before filterNew reads storage.
        final Semaphore semaphore = new Semaphore(1, true);

        Logger.info("Cleaning previously registered geofences.");
        // Succeeds on a fresh one-permit semaphore.
        semaphore.tryAcquire();

        final Context appContext = context.getApplicationContext();

        OnCompleteListener<Void> onClearComplete = new OnCompleteListener<Void>()
        {
            @Override
            public void onComplete(Task<Void> task)
            {
                // The permit is released in both branches, so the worker goes on after a failed
                // clear too.
                if (!task.isSuccessful())
                {
                    Logger.error("Can't clear geofences list (error :" + GeofenceErrors.messageForException(
                                 task.getException()) + "), maybe Settings->Location->Mode is not set to High Accuracy");
                    onFailure(context);
                }
                else
                {
                    if (appContext != null)
                    {
                        // With stored ids emptied, filterNew then treats every region as new.
                        GeofenceStorage.clear(appContext);
                    }
                    else
                    {
                        Logger.error("Can't clear geofences list : Application Context is null");
                        onFailure(appContext);
                    }
                }

                // Released only after storage has changed, so the worker reads the updated ids.
                semaphore.release();
            }
        };

        GeofencingClient geofencingClient = LocationServices.getGeofencingClient(context);

        // Removes all geofences registered with the manager's PendingIntent, including the
        // previous refresh geofence.
        geofencingClient.removeGeofences(GeofenceManager.getInstance()
                .getPendingIntent(context))
        .addOnCompleteListener(onClearComplete);

        // Runs off the callback thread so it can block on the semaphore.
        ExecutorProvider.get(context).execute(new Runnable()
        {
            @Override
            public void run()
            {
                boolean cancelled;
                try
                {
                    // Waits up to 20 s for the clear callback; on timeout or interruption the task
                    // fails without registering anything.
                    if (!semaphore.tryAcquire(20, TimeUnit.SECONDS))
                    {
                        onFailure(context);
                        return;
                    }
                    else
                    {
                        // Checked after the wait, so a task cancelled in the meantime stops before
                        // any registration.
                        cancelled = isCancelled();
                    }
                }
                catch (Exception e)
                {
                    onFailure(context);
                    return;
                }

                if (cancelled)
                {
                    return;
                }

                // Get new geofences only
                List<GeofenceRegion> list = GeofenceStorage.filterNew(context, geofences);

                // Ids already in storage count against the cap.
                int count = GeofenceStorage.getStoredIds(context).size();

                // Distances are computed once, so the comparator only does map lookups; the map is
                // keyed by region equals and hashCode.
                final Map<GeofenceRegion, Double> map = new HashMap<>(list.size());
                for (GeofenceRegion gf : list)
                {
                    double distance = GeoDistance.distanceMeters(location.getLatitude(), location.getLongitude(), gf.getLatitude(), gf.getLongitude());
                    map.put(gf, distance);
                }

                // Ascending distance: nearest first, so trimming drops the furthest regions and
                // the last element is the furthest one kept.
                Collections.sort(list, new Comparator<GeofenceRegion>()
                {
                    @Override
                    public int compare(GeofenceRegion lhs, GeofenceRegion rhs)
                    {
                        double distanceLhs = map.get(lhs);
                        double distanceRhs = map.get(rhs);
                        return Double.compare(distanceLhs, distanceRhs);
                    }
                });

                // One slot is reserved for the refresh geofence. Example: maxGeofences 20 gives
                // 19; with count 0 and 25 new regions, the 19 nearest are kept.
                int maxGeofenceForDevice = GeofenceManager.maxGeofences - 1;
                int nbGeofencesLeft = maxGeofenceForDevice - count;
                // If there are geofences that cannot be registered
                // ignore them.
                if (list.size() > nbGeofencesLeft)
                {
                    StringBuilder message;
                    if (count == 0)
                    {
                        message = new StringBuilder("You are trying to add more than ");
                        message.append(maxGeofenceForDevice).append(" geofences ").append("at the same time. Adding only ")
                                .append(maxGeofenceForDevice).append(" of them.");
                    }
                    else
                    {
                        message = new StringBuilder("You are trying to add ");
                        message.append(list.size()).append(" new geofences but there are ").append(" already ").append(count)
                                .append(" registered geofences, and the limit is ").append(maxGeofenceForDevice)
                                .append(" at the same time.")
                                .append("Adding only ").append(nbGeofencesLeft).append(" of them.");
                    }

                    Logger.error(false, message.toString());

                    // Math.max(0, ...) keeps subList valid when the room left is negative, for
                    // example maxGeofences 0 gives -1, which yields an empty list. The copy
                    // detaches the list from the sorted original.
                    list = new ArrayList<>(list.subList(0, Math.max(0, nbGeofencesLeft)));
                }

                // Nothing left to register
                if (list.isEmpty())
                {
                    // Nothing is sent to Play services, and the run counts as a success.
                    onSuccess(context);
                }
                else
                {
                    List<Geofence> geofenceList = new ArrayList<>(list.size());

                    for (GeofenceRegion geofence : list)
                    {
                        // Each region fires after 10 s of dwelling inside it and on exit, and
                        // never expires.
                        geofenceList.add(new Geofence.Builder()
                                .setRequestId(geofence.getId())
                                .setCircularRegion(geofence.getLatitude(), geofence.getLongitude(), geofence.getRadius())
                                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT | Geofence.GEOFENCE_TRANSITION_DWELL)
                                .setLoiteringDelay(GEOFENCE_LOITER_DELAY_MS)
                                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                                .build());
                    }

                    // Place global geofence around the user, 100M inside the furthest geofence
                    GeofenceRegion furthestGeofenceRegion = list.get(list.size() - 1);

                    // Example: furthest kept region at 2,000 m gives a radius of 1,900 m; at 250
                    // m, 150 is raised to the 300 m floor.
                    double furthestDistance = GeoDistance.distanceMeters(location.getLatitude(), location.getLongitude()
                            , furthestGeofenceRegion.getLatitude(), furthestGeofenceRegion.getLongitude());
                    // Keep a radius of at least 300M
                    final float globalGeofenceRadius = (float) Math.max(300, furthestDistance - 100);
                    // Centred on the user's location with the refresh id, so leaving it triggers a
                    // new registration round.
                    final GeofenceRegion globalGeofenceRegion = new GeofenceRegion(GeofenceManager.REFRESH_GEOFENCE_ID
                        , location.getLatitude(), location.getLongitude(), globalGeofenceRadius);

                    // Add tracking geofence as last geofence
                    geofenceList.add(new Geofence.Builder()
                            .setRequestId(globalGeofenceRegion.getId())
                            .setCircularRegion(globalGeofenceRegion.getLatitude(), globalGeofenceRegion.getLongitude(), globalGeofenceRegion.getRadius())
                            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT)
                            .setLoiteringDelay(GEOFENCE_LOITER_DELAY_MS)
                            .setExpirationDuration(Geofence.NEVER_EXPIRE)
                            .build());

                    GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
                    // Regions the device is already inside fire after the loitering delay, not at
                    // once on entry.
                    builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_DWELL);
                    builder.addGeofences(geofenceList);

                    GeofencingRequest request = builder.build();

                    GeofencingClient geofencingClient = LocationServices.getGeofencingClient(context);
                    // The set is used for membership only; the active list puts the refresh region
                    // first, then the kept regions in the order of the task's original list.
                    final Set<GeofenceRegion> registeredSet = new HashSet<>(list);
                    final List<GeofenceRegion> registeredGeofences = new ArrayList<>(registeredSet.size());
                    registeredGeofences.add(globalGeofenceRegion);
                    for(GeofenceRegion gf : geofences)
                    {
                        if(registeredSet.contains(gf))
                        {
                            registeredGeofences.add(gf);
                        }
                    }
                    
                    // Captured for the async add callback.
                    final Context applicationContext = context.getApplicationContext();

                    OnCompleteListener<Void> onAddComplete = new OnCompleteListener<Void>()
                    {

                        @Override
                        public void onComplete(Task<Void> task)
                        {
                            Logger.debug("Geofences.OnComplete (Add)");
                            // On failure the error is logged and reported, and storage and the
                            // active list are left unchanged.
                            if (!task.isSuccessful())
                            {
                                String error = GeofenceErrors.messageForException(task.getException());
                                Logger.error(error);
                                onFailure(applicationContext);
                            }
                            else
                            {
                                if (applicationContext != null)
                                {
                                    // Only store not global geofences
                                    List<String> ids = GeofenceUtils.getIds(GeofenceRegisterTask.this.geofences);

                                    // Ids come from the task's full region list, not the trimmed
                                    // one, and are merged into the stored set that getStoredIds
                                    // and filterNew read on later runs.
                                    GeofenceStorage.addIds(applicationContext, ids);
                                    // The listener receives the refresh region first, then the
                                    // registered ones.
                                    GeofenceManager.getInstance().updateActiveGeofences(registeredGeofences);
                                    onSuccess(applicationContext);
                                }
                            }
                        }
                    };

                    // Uses the same PendingIntent as the removal above, so the next run removes
                    // these geofences too.
                    geofencingClient.addGeofences(request, GeofenceManager.getInstance()
                            .getPendingIntent(context))
                            .addOnCompleteListener(onAddComplete);
                }
            }
        });
    }
}
