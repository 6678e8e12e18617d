/*
 * Process-wide holder for the app context and the current activity that the app hands to the SDK.
 * There is one eagerly created instance, and both values start as null.
 */
package com.batch.android.runtime;

import android.app.Activity;
import android.content.Context;

/**
 * Holds the context and the current activity that the app hands the SDK.
 */
public final class ApplicationContextHolder {

    private static final ApplicationContextHolder INSTANCE = new ApplicationContextHolder();

    /**
     * Volatile, so a value set on one thread is seen by the others.
     */
    private volatile Context context;
    private volatile Activity activity;

    private ApplicationContextHolder() {
    }

    /**
     * Singleton instance
     */
    public static ApplicationContextHolder getInstance() {
        return INSTANCE;
    }

    /**
     * The app's context, or null
     */
    public Context getContext() {
        return context;
    }

    /**
     * Sets the app's context
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The current activity, or null
     */
    public Activity getActivity() {
        return activity;
    }

    /**
     * Sets the current activity, or null when none is shown
     */
    public void setActivity(Activity activity) {
        // Passing null means no activity is shown; BeaconTest uses this to make the beacon task
        // fail.
        this.activity = activity;
    }
}
