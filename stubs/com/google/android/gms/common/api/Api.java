/* Stand-in for the Google Play services client library and the device service behind it. */
package com.google.android.gms.common.api;

/**
 * An API that a GoogleApiClient is built with.
 */
public final class Api {
}
