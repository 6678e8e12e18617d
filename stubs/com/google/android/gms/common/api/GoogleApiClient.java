/* Stand-in for the Google Play services client library and the device service behind it. */
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.concurrent.TimeUnit;

/**
 * Client of the Play services APIs. Connecting always succeeds here.
 */
public class GoogleApiClient {

    private final Context context;
    private volatile boolean connected;

    GoogleApiClient(Context context) {
        this.context = context;
    }

    /** The context the client was built with. */
    public Context getContext() {
        return context;
    }

    /** Connects, waiting at most the timeout. */
    public void blockingConnect(long timeout, TimeUnit unit) {
        // Connects at once whatever the timeout; Play services' blockingConnect returns a
        // ConnectionResult that can report failure.
        connected = true;
    }

    /** True while connected. */
    public boolean isConnected() {
        return connected;
    }

    /** Disconnects. */
    public void disconnect() {
        connected = false;
    }

    /**
     * Builds a client.
     */
    public static final class Builder {

        private final Context context;

        /** @param context the client's context */
        public Builder(Context context) {
            this.context = context;
        }

        /** Adds an API to the client. */
        public Builder addApi(Api api) {
            return this;
        }

        /** The client, not connected yet. */
        public GoogleApiClient build() {
            return new GoogleApiClient(context);
        }
    }
}
