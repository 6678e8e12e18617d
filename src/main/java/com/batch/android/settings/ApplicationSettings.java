/*
 * Process-wide notification settings, a colour and a small icon resource id, held in one eagerly
 * created instance.
 */
package com.batch.android.settings;

/**
 * Notification settings of the app.
 */
public final class ApplicationSettings {

    private static final ApplicationSettings INSTANCE = new ApplicationSettings();

    /**
     * The defaults mean no colour (-1) and the application icon (0); both fields are volatile, so
     * values set on one thread are seen on others.
     */
    private volatile int notificationColor = -1;
    private volatile int smallIconResourceId = 0;

    private ApplicationSettings() {
    }

    /**
     * Singleton instance
     */
    public static ApplicationSettings getInstance() {
        return INSTANCE;
    }

    /**
     * Notification colour, -1 for none
     */
    public int getNotificationColor() {
        return notificationColor;
    }

    /**
     * Sets the notification colour, -1 for none
     */
    public void setNotificationColor(int color) {
        // Any int is stored; the example app sets 0xFF3F51B5 and the star_on drawable before it
        // displays anything.
        this.notificationColor = color;
    }

    /**
     * Small icon resource id, 0 for the application icon
     */
    public int getSmallIconResourceId() {
        return smallIconResourceId;
    }

    /**
     * Sets the small icon resource id, 0 for the application icon
     */
    public void setSmallIconResourceId(int resourceId) {
        this.smallIconResourceId = resourceId;
    }
}
