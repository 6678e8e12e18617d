/*
 * Robolectric tests for the two intent services. In the geofence test, the transitions service
 * gets hand-made intents: a dwell and an exit for region a must reach a receiver as enter and exit
 * broadcasts, in that order. An exit of the refresh geofence must register again around its
 * triggering location, and an error code must be logged. The beacon test checks that a found
 * message and a lost message are both logged.
 */
package com.batch.android;

import static com.batch.android.TestHelpers.drain;
import static com.batch.android.TestHelpers.location;
import static com.batch.android.TestHelpers.logged;
import static com.batch.android.TestHelpers.resetInstance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Looper;

import com.batch.android.g.a.geofence.GeofenceManager;
import com.batch.android.g.a.geofence.GeofenceRegion;
import com.batch.android.g.a.geofence.GeofenceTest;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.nearby.messages.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IntentServicesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the intent the test hands to GeofencingEvent.fromIntent: the transition goes under
     * gms.transition and a single request id under gms.request_ids.
     */
    private static Intent transition(int transition, String id) {
        return new Intent().putExtra("gms.transition", transition).putExtra("gms.request_ids", new String[] {id});
    }

    @Test
    public void geofenceTransitionsAreBroadcastAndTheRefreshExitRegistersAgain() throws Exception {
        List<String> actions = new ArrayList<>();
        // Both of region a's actions, so the receiver records them in the order they arrive.
        IntentFilter filter = new IntentFilter("a" + GeofenceManager.ENTER_ACTION_SUFFIX);
        filter.addAction("a" + GeofenceManager.EXIT_ACTION_SUFFIX);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        }, filter);

        GeofenceTransitionsIntentService service = Robolectric.setupIntentService(GeofenceTransitionsIntentService.class);
        service.onHandleIntent(transition(Geofence.GEOFENCE_TRANSITION_DWELL, "a"));
        service.onHandleIntent(transition(Geofence.GEOFENCE_TRANSITION_EXIT, "a"));
        // The broadcasts reach the receiver only when the main looper runs its queued work.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("a" + GeofenceManager.ENTER_ACTION_SUFFIX, "a" + GeofenceManager.EXIT_ACTION_SUFFIX), actions);

        // A fresh manager keeps tasks and listeners from earlier tests out of the update list.
        resetInstance(GeofenceManager.class);
        List<List<GeofenceRegion>> updates = new ArrayList<>();
        GeofenceManager manager = GeofenceManager.getInstance();
        // Records every list passed to the listener; updates.get(1) below is the second list,
        // whose first element is the refresh region.
        manager.setListener(updates::add);
        manager.register(app, GeofenceTest.regions(2));
        service.onHandleIntent(transition(Geofence.GEOFENCE_TRANSITION_EXIT, GeofenceManager.REFRESH_GEOFENCE_ID)
                .putExtra("gms.location", location(1, 1)));
        ShadowLocationManager locations = shadowOf(app.getSystemService(LocationManager.class));
        // The last known GPS fix is (0, 0), so a refresh region at (1, 1) shows that the manager
        // used the triggering location from the intent rather than this fix.
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, location(0, 0));
        manager.startService(app);
        // Waits for the queued registrations, including any work they queue in turn, before the
        // updates are read.
        drain(app);
        GeofenceRegion refresh = updates.get(1).get(0);
        assertEquals(1, refresh.getLatitude(), 0);
        assertEquals(1, refresh.getLongitude(), 0);

        // An intent carrying only an error code takes the error path, and this code maps to the
        // logged text checked below.
        service.onHandleIntent(new Intent().putExtra("gms.error_code", GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS));
        assertTrue(logged("Too many geofence pending intents."));
    }

    @Test
    public void beaconsFoundAndLostAreLogged() {
        // A message whose content is the two bytes 0x01 and 0xab; the logged text shows them as
        // 01ab after the namespace and type.
        Message beacon = new Message(new byte[] {0x01, (byte) 0xab}, "__reserved_namespace", "__eddystone_uid");
        // The same message is both found and lost, so each listener method runs once.
        Robolectric.setupIntentService(BeaconIntentService.class).onHandleIntent(new Intent()
                .putExtra("gms.found", new ArrayList<>(Arrays.asList(beacon)))
                .putExtra("gms.lost", new ArrayList<>(Arrays.asList(beacon))));
        assertTrue(logged("Beacon found: __reserved_namespace/__eddystone_uid: 01ab"));
        assertTrue(logged("Beacon lost: __reserved_namespace/__eddystone_uid: 01ab"));
    }
}
