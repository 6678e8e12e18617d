/*
 * Robolectric tests for beacon registration. register must keep a read-only copy and log that
 * beacons are not enabled in the build. The queued subscribe task must log each invalid beacon and
 * then success. The task must fail without an activity, with a disconnected Nearby client, or with
 * Bluetooth off. Each test starts with a reset BeaconManager, an activity set in the holder, and
 * Bluetooth on.
 */
package com.batch.android.g.a.beacon;

import static com.batch.android.TestHelpers.drain;
import static com.batch.android.TestHelpers.logged;
import static com.batch.android.TestHelpers.resetInstance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothManager;

import com.batch.android.BeaconIntentService;
import com.batch.android.runtime.ApplicationContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BeaconTest {

    /**
     * A well-formed iBeacon UUID, used as the valid case in every test.
     */
    private static final String UUID = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";

    private Application app;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.setupActivity(Activity.class);
        ApplicationContextHolder.getInstance().setActivity(activity);
        resetInstance(BeaconManager.class);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
    }

    /**
     * Returns a mutable ArrayList, so a test can change the list after handing it over.
     */
    private static List<BeaconItem> beacons(BeaconItem... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    @Test
    public void registerKeepsAReadOnlyCopyAndLogsThatBeaconsAreNotEnabled() {
        BeaconManager manager = BeaconManager.getInstance();
        // Before any register, the manager holds no list at all.
        assertNull(manager.getBeacons());
        List<BeaconItem> list = beacons(new IBeacon(UUID, (short) 1, (short) 2));
        manager.register(app, list);
        // Clearing the caller's list leaves the manager's count at 1, so register kept its own
        // copy.
        list.clear();
        assertEquals(1, manager.getBeacons().size());
        try {
            manager.getBeacons().clear();
            throw new AssertionError("getBeacons is writable");
        } catch (UnsupportedOperationException expected) {
        }
        // Only a log under the tag BEACON_ERROR with exactly this status message counts.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.tag.equals("BEACON_ERROR")
                && l.msg.equals(BeaconManager.CompatibilityStatus.NOT_ENABLED_IN_BUILD_GRADLE.getMessage())));
    }

    @Test
    public void queuedTaskSubscribesTheValidBeaconsAndSkipsTheInvalidOnes() throws Exception {
        BeaconManager manager = BeaconManager.getInstance();
        // Two valid and two invalid beacons: not-a-uuid has no UUID form, and the Eddystone
        // namespace 0123 has 4 hex digits instead of the 20 of a 10-byte namespace.
        manager.register(app, beacons(new IBeacon(UUID, (short) 1, (short) 2), new IBeacon("not-a-uuid", (short) 1, (short) 2),
                new EddystoneBeacon("0123456789abcdef0123", "0123456789ab"), new EddystoneBeacon("0123", "zz23456789ab")));
        manager.startService(app);
        // The subscribe work runs on the shared executor, so the logs are checked only after
        // draining it.
        drain(app);
        assertTrue(logged("not-a-uuid is not a valid iBeacon UUID."));
        assertTrue(logged("0123 is not a valid Eddystone Beacon UUID."));
        // The valid beacons must not be reported as invalid.
        assertFalse(logged(UUID + " is not"));
        assertFalse(logged("0123456789abcdef0123 is not"));
        assertTrue(logged("Registered beacons with success."));
    }

    @Test
    public void failsWithoutActivityDisconnectedOrBluetoothOff() {
        ApplicationContextHolder.getInstance().setActivity(null);
        BeaconSubscribeTask task = new BeaconSubscribeTask(beacons(new IBeacon(UUID, (short) 1, (short) 2)));
        // Called directly on the test thread, so the outcome can be checked right away.
        task.execute(app);
        assertTrue(task.isCancelled());
        assertTrue(logged("Activity is null"));

        ApplicationContextHolder.getInstance().setActivity(activity);
        // getGoogleApiClient rebuilds its client only for a different activity, so this disconnect
        // lasts for the current activity.
        BeaconIntentService.getGoogleApiClient(activity).disconnect();
        task = new BeaconSubscribeTask(beacons(new IBeacon(UUID, (short) 1, (short) 2)));
        task.execute(app);
        assertTrue(task.isCancelled());

        // A new activity makes getGoogleApiClient build and connect a fresh client, which leaves
        // Bluetooth being off as the only cause of failure.
        activity = Robolectric.setupActivity(Activity.class);
        ApplicationContextHolder.getInstance().setActivity(activity);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(false);
        task = new BeaconSubscribeTask(beacons(new IBeacon(UUID, (short) 1, (short) 2)));
        task.execute(app);
        assertTrue(task.isCancelled());
        assertTrue(logged("Failed to register beacons. Error: BLUETOOTH_OFF"));
    }
}
