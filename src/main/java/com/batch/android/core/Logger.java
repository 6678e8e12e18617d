/*
 * Writes SDK messages to android.util.Log under the public tag, or under the internal tag when a
 * caller passes internal as true or logs a caught exception.
 */
package com.batch.android.core;

import android.util.Log;

/**
 * SDK logger, writing to android.util.Log. Internal messages go under their own tag.
 */
public final class Logger {

    private static final String TAG = "Batch";
    private static final String INTERNAL_TAG = "Batch.Internal";

    private Logger() {
    }

    /**
     * The one place where the boolean flag is turned into a tag.
     */
    private static String tag(boolean internal) {
        return internal ? INTERNAL_TAG : TAG;
    }

    /**
     * Log an information message
     */
    public static void info(String message) {
        Log.i(TAG, message);
    }

    /**
     * Log a debug message
     */
    public static void debug(String message) {
        Log.d(TAG, message);
    }

    /**
     * Log a warning, internal or public
     */
    public static void warning(boolean internal, String message) {
        Log.w(tag(internal), message);
    }

    /**
     * Log an error
     */
    public static void error(String message) {
        Log.e(TAG, message);
    }

    /**
     * Log an error with its cause
     */
    public static void error(String message, Throwable t) {
        Log.e(TAG, message, t);
    }

    /**
     * Log an error under the given tag
     */
    public static void error(String tag, String message) {
        // Two String arguments pick this overload, so the first one is used as the tag and not as
        // a message.
        Log.e(tag, message);
    }

    /**
     * Log an error, internal or public
     */
    public static void error(boolean internal, String message) {
        Log.e(tag(internal), message);
    }

    /**
     * Log an error with its cause, internal or public
     */
    public static void error(boolean internal, String message, Throwable t) {
        Log.e(tag(internal), message, t);
    }

    /**
     * Log an exception caught by the SDK
     */
    public static void logException(String message, Exception e) {
        // Always uses the internal tag, whatever the message.
        Log.e(INTERNAL_TAG, message, e);
    }
}
