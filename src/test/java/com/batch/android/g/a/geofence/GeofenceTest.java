/*
 * Tests GeofenceManager and GeofenceRegisterTask under Robolectric against the Play services
 * classes in stubs. setUp resets the manager, turns the network provider on, caps geofences at 20
 * and records in updates each list the listener gets. Each test registers regions, drains queued
 * work, then checks the active list, the log and the ids GeofenceStorage keeps. Failures are
 * forced through the geofencing client, either with the network provider disabled or with the
 * 100-geofence quota already full.
 */
package com.batch.android.g.a.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.batch.android.TestHelpers.drain;
import static com.batch.android.TestHelpers.location;
import static com.batch.android.TestHelpers.logged;
import static com.batch.android.TestHelpers.resetInstance;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.app.QueuedWork;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GeofenceTest {

    private Application app;
    private ShadowLocationManager locations;
    private GeofenceManager manager;
    /**
     * One entry per listener call; an empty list means the listener was never called.
     */
    private final List<List<GeofenceRegion>> updates = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        locations = shadowOf(app.getSystemService(LocationManager.class));
        resetInstance(GeofenceManager.class);
        // The GeofencingClient here checks only this provider; with it off, add and remove fail
        // with GEOFENCE_NOT_AVAILABLE.
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        GeofenceManager.setMaxGeofences(20);
        manager = GeofenceManager.getInstance();
        manager.setListener(updates::add);
    }

    /** Regions due north of (0, 0), the i-th about i km away. */
    public static List<GeofenceRegion> regions(int count) {
        List<GeofenceRegion> list = new ArrayList<>();
        for (int i = count; i >= 1; i--) {
            // One degree of latitude is about 111,195 m, so r_i lies about i km north; the list
            // runs farthest first, r25 down to r1.
            list.add(new GeofenceRegion("r" + i, i / 111.195, 0, 50));
        }
        return list;
    }

    @Test
    public void registerLogsThatGeofencesAreNotEnabledInThisBuild() {
        manager.registerWithLocation(app, location(0, 0));
        assertFalse(logged("ENABLE_GEOFENCES"));

        manager.register(app, regions(3));
        assertTrue(logged(GeofenceManager.GeofenceStatus.NOT_ENABLED_IN_BUILD_GRADLE.getMessage()));
        assertTrue(updates.isEmpty());
    }

    @Test
    public void queuedTaskRegistersTheNearestAroundTheLastKnownLocation() throws Exception {
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, location(0, 0));
        manager.register(app, regions(25));
        manager.startService(app);
        drain(app);

        List<GeofenceRegion> active = updates.get(0);
        // A cap of 20 with one slot for the refresh geofence leaves the 19 nearest, r19 down to
        // r1; r20 to r25 are dropped yet still stored.
        assertEquals(20, active.size());
        assertEquals(GeofenceManager.REFRESH_GEOFENCE_ID, active.get(0).getId());
        // 18,900 m is 100 m short of 19 km, the distance of r19, the farthest region kept.
        assertEquals(19000 - 100, active.get(0).getRadius(), 5);
        assertEquals("r19", active.get(1).getId());
        assertEquals("r1", active.get(19).getId());
        assertTrue(logged("Adding only 19 of them."));
        assertEquals(25, GeofenceStorage.getStoredIds(app).size());
    }

    @Test
    public void knownLocationKeepsTheRefreshRadiusAtLeast300Meters() throws Exception {
        // The only region is about 222 m (0.002 × 111,195) away, yet the refresh radius is
        // expected to be exactly 300.
        new GeofenceRegisterTask(Arrays.asList(new GeofenceRegion("near", 0.002, 0, 50)), location(0, 0)).execute(app);
        drain(app);
        assertEquals(300, updates.get(0).get(0).getRadius(), 0);
    }

    @Test
    public void fusedLocationIsUsedWithoutLastKnownOneAndTimesOut() throws Exception {
        GeofenceRegisterTask late = new GeofenceRegisterTask(regions(2));
        late.execute(app);
        // No last known location is set, so the task waits for a fused fix; 31 s of main-looper
        // time must outlast that wait.
        shadowOf(Looper.getMainLooper()).idleFor(31, TimeUnit.SECONDS);
        assertTrue(late.isCancelled());
        assertTrue(logged("FusedLocationApi timeout"));

        new GeofenceRegisterTask(regions(2)).execute(app);
        shadowOf(Looper.getMainLooper()).idle();
        locations.simulateLocation(location(0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        drain(app);
        // The refresh geofence plus r2 and r1.
        assertEquals(3, updates.get(0).size());
    }

    @Test
    public void failedClearStopsTheTask() throws Exception {
        GeofenceStorage.addIds(app, Arrays.asList("old"));
        // Turning the provider off makes the removal of the stored id old fail, which must end the
        // task before anything is added.
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        GeofenceRegisterTask task = new GeofenceRegisterTask(regions(2), location(0, 0));
        task.execute(app);
        drain(app);
        assertTrue(task.isCancelled());
        assertTrue(logged("Geofence not available."));
        assertEquals(Arrays.asList("old"), GeofenceStorage.getStoredIds(app));
        assertTrue(updates.isEmpty());
    }

    @Test
    public void failedAddLeavesStorageAndActiveListAsTheyWere() throws Exception {
        List<Geofence> others = new ArrayList<>();
        // These 90 plus 19 regions and the refresh geofence make 110, over the client's limit of
        // 100.
        for (int i = 0; i < 90; i++) {
            others.add(new Geofence.Builder().setRequestId("other" + i).build());
        }
        PendingIntent other = PendingIntent.getService(app, 1, new Intent(), 0);
        LocationServices.getGeofencingClient(app).addGeofences(
                new GeofencingRequest.Builder().addGeofences(others).build(), other);

        GeofenceRegisterTask task = new GeofenceRegisterTask(regions(19), location(0, 0));
        task.execute(app);
        drain(app);
        assertTrue(task.isCancelled());
        assertTrue(logged("Too many geofences are registered."));
        assertTrue(GeofenceStorage.getStoredIds(app).isEmpty());
        assertTrue(updates.isEmpty());
    }

    @Test
    public void helperRules() throws Exception {
        // The cap is clamped to 0 to 100, the client's per-app limit.
        GeofenceManager.setMaxGeofences(150);
        assertEquals(100, GeofenceManager.maxGeofences);
        GeofenceManager.setMaxGeofences(-5);
        assertEquals(0, GeofenceManager.maxGeofences);

        assertEquals(111195, GeoDistance.distanceMeters(0, 0, 1, 0), 1);
        double d = GeoDistance.distanceMeters(0, 0, 0.01, 0);
        // A radius equal to the distance, after the cast to float, is not within; one metre more
        // is.
        assertFalse(GeoDistance.isWithinRadius(0, 0, new GeofenceRegion("x", 0.01, 0, (float) d)));
        assertTrue(GeoDistance.isWithinRadius(0, 0, new GeofenceRegion("x", 0.01, 0, (float) d + 1)));

        assertEquals("Too many geofences are registered.",
                GeofenceErrors.messageForException(new ApiException(GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES)));
        assertEquals("Unknown geofence error.", GeofenceErrors.messageForException(new IllegalStateException()));

        GeofenceStorage.addIds(app, Arrays.asList("r1"));
        // regions(2) is r2 then r1; with r1 stored, only r2 is new.
        assertEquals(1, GeofenceStorage.filterNew(app, regions(2)).size());
        assertEquals("r2", GeofenceStorage.filterNew(app, regions(2)).get(0).getId());

        // waitToFinish flushes pending SharedPreferences apply writes, so the XML file read below
        // holds the result of removeIds.
        QueuedWork.waitToFinish();
        GeofenceStorage.removeIds(app, Arrays.asList("r1"));
        QueuedWork.waitToFinish();
        File saved = new File(app.getDataDir(), "shared_prefs/BATCH_GEOFENCES_PREFERENCES.xml");
        assertFalse(new String(Files.readAllBytes(saved.toPath()), "UTF-8").contains("r1"));
    }
}
