/* Stand-in for the Google Play services client library and the device service behind it. */
package com.google.android.gms.tasks;

/**
 * A completed task: listeners are called as they are added.
 */
public class Task<T> {

    private final Exception exception;

    /** @param exception the failure, or null on success */
    public Task(Exception exception) {
        this.exception = exception;
    }

    /** True when the task succeeded. */
    public boolean isSuccessful() {
        return exception == null;
    }

    /** The failure, or null. */
    public Exception getException() {
        return exception;
    }

    /** Calls the listener with this task. */
    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        // Runs synchronously here; Play services posts it to the main thread.
        listener.onComplete(this);
        return this;
    }
}
