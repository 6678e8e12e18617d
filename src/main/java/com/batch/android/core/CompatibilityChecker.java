/*
 * Reports whether the support library's notification classes can be loaded at run time.
 */
package com.batch.android.core;

/**
 * Checks which optional libraries the app ships with.
 */
public final class CompatibilityChecker {

    private CompatibilityChecker() {
    }

    /**
     * True when the support library's NotificationCompat classes load
     */
    public static boolean isSupportLibraryAvailable() {
        try {
            // Both classes must load; catching Throwable also turns linkage errors into false.
            Class.forName("android.support.v4.app.NotificationCompat");
            Class.forName("android.support.v4.app.NotificationManagerCompat");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
