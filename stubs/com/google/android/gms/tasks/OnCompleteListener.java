/* Stand-in for the Google Play services client library and the device service behind it. */
package com.google.android.gms.tasks;

/**
 * Called when a task completes.
 */
public interface OnCompleteListener<T> {

    /** Called with the completed task. */
    void onComplete(Task<T> task);
}
