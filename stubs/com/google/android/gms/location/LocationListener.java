/* Stand-in for the Google Play services client library and the device service behind it. */
package com.google.android.gms.location;

import android.location.Location;

/**
 * Receives location updates.
 */
public interface LocationListener {

    /** Called with a new location. */
    void onLocationChanged(Location location);
}
