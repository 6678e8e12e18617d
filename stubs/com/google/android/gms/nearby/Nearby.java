/* Stand-in for the Google Play services client library and the device service behind it. */
package com.google.android.gms.nearby;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.nearby.messages.Messages;

/**
 * Entry point of the Nearby APIs.
 */
public final class Nearby {

    /** The Nearby messages API. */
    public static final Api MESSAGES_API = new Api();
    /** The Nearby messages client. */
    public static final Messages Messages = new Messages();

    private Nearby() {
    }
}
