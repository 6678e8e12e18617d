/*
 * Shared test helpers: reset a singleton, build a location fix, wait for the shared executor, and
 * search the captured log.
 */
package com.batch.android;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.batch.android.core.ExecutorProvider;

import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Helpers shared by the tests. */
public final class TestHelpers {

    private TestHelpers() {
    }

    /** Drops a manager singleton, so each test starts with an empty queue. */
    public static void resetInstance(Class<?> singleton) throws Exception {
        // A class without a static field named instance throws NoSuchFieldException here; the null
        // target works because the field is static.
        Field instance = singleton.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** A GPS fix. */
    public static Location location(double latitude, double longitude) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        // Accuracy is set to 10 metres, so the fix carries an accuracy value.
        l.setAccuracy(10);
        return l;
    }

    /** Waits for the work queued on the shared executor, and for the few rounds of work it queues in turn. */
    public static void drain(Context context) throws Exception {
        // Each round queues a countdown behind everything already queued, and the single thread
        // runs it only after that work. Five rounds therefore also cover chains of up to five
        // jobs, each queued by the one before.
        for (int round = 0; round < 5; round++) {
            CountDownLatch latch = new CountDownLatch(1);
            ExecutorProvider.get(context).execute(latch::countDown);
            // A job that blocks for more than 10 seconds fails the test here.
            assertTrue(latch.await(10, TimeUnit.SECONDS));
        }
    }

    /** True when a log message contains the text. */
    public static boolean logged(String text) {
        // A substring match against every captured log message, whatever its tag or level.
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(text));
    }
}
