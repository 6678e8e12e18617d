/*
 * Handles the intents of a Nearby beacon subscription by logging each beacon found or lost. It
 * also keeps a single Nearby messages client for the current activity, shared by every caller.
 */
package com.batch.android;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;

import com.batch.android.core.Logger;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.messages.Message;
import com.google.android.gms.nearby.messages.MessageListener;

import java.util.concurrent.TimeUnit;

/**
 * Receives the beacons found and lost by the beacon subscription, and holds its Nearby client.
 */
public class BeaconIntentService extends IntentService {

    /**
     * Only read and replaced inside the synchronized getGoogleApiClient, so every caller sees the
     * same client.
     */
    private static GoogleApiClient googleApiClient;

    /**
     * Constructor
     */
    public BeaconIntentService() {
        super("BeaconIntentService");
    }

    /**
     * The Nearby messages client of the activity, connected when first built
     */
    public static synchronized GoogleApiClient getGoogleApiClient(Activity activity) {
        // The client is rebuilt only when none exists or the activity differs by identity, so a
        // client disconnected for the same activity is handed back as it is.
        if (googleApiClient == null || googleApiClient.getContext() != activity) {
            googleApiClient = new GoogleApiClient.Builder(activity)
                    .addApi(Nearby.MESSAGES_API)
                    .build();
            // Waits up to 10 seconds; a failed or timed-out connection still leaves the client
            // cached and returned.
            googleApiClient.blockingConnect(10, TimeUnit.SECONDS);
        }
        return googleApiClient;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Nearby reads the found and lost messages out of the intent and calls the matching
        // listener method for each one.
        Nearby.Messages.handleIntent(intent, new MessageListener() {
            @Override
            public void onFound(Message message) {
                Logger.info("Beacon found: " + message);
            }

            @Override
            public void onLost(Message message) {
                Logger.info("Beacon lost: " + message);
            }
        });
    }
}
