/*
 * Subscribes to Nearby Messages for a list of iBeacon and Eddystone items, with matches delivered
 * through a PendingIntent to a service. The task is tied to the BeaconManager singleton and needs
 * a foreground activity from ApplicationContextHolder to obtain a GoogleApiClient that is already
 * connected. It first drops the subscription held by the manager's PendingIntent, then builds one
 * MessageFilter from all valid items and subscribes over BLE only. The result arrives
 * asynchronously, and onSuccess or onFailure is called from that callback, so execute returns
 * before the outcome is known.
 */
package com.batch.android.g.a.beacon;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;

import com.batch.android.BeaconIntentService;
import com.batch.android.core.Logger;
import com.batch.android.module.proximity.AbstractTask;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.messages.MessageFilter;
import com.google.android.gms.nearby.messages.NearbyMessagesStatusCodes;
import com.google.android.gms.nearby.messages.Strategy;
import com.google.android.gms.nearby.messages.SubscribeOptions;

import com.batch.android.runtime.ApplicationContextHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Task that registers beacons
 */
public class BeaconSubscribeTask extends AbstractTask
{
    private List<BeaconItem> beacons;

    /**
     * Constructor
     *
     * @param beacons
     */
    public BeaconSubscribeTask(List<BeaconItem> beacons)
    {
        // Binds the task to the BeaconManager singleton, which also supplies the PendingIntent
        // used below.
        super(BeaconManager.getInstance());

        // Copies the list so that later changes to the caller's list do not change what gets
        // subscribed.
        this.beacons = new ArrayList<>(beacons);
    }

    @Override
    protected void execute(final Context context)
    {
        // Need activity context to get google api client
        Activity activity = ApplicationContextHolder.getInstance().getActivity();

        // Without a foreground activity no client can be obtained, so the task fails at once
        // instead of waiting.
        if (activity == null)
        {
            Logger.error("Activity is null. Can't register beacons in a non-activity context");
            onFailure(context);
            return;
        }

        GoogleApiClient googleApiClient = BeaconIntentService.getGoogleApiClient(activity);

        // No connection attempt is made here; a client that is not connected fails the task.
        if (!googleApiClient.isConnected())
        {
            onFailure(context);
            return;
        }

        PendingIntent pendingIntent = BeaconManager.getInstance().createPendingIntent(context);

        // Removes any earlier subscription tied to this PendingIntent, so the subscribe below uses
        // only the new filter.
        Nearby.Messages.unsubscribe(googleApiClient, pendingIntent);

        MessageFilter.Builder builder = new MessageFilter.Builder();

        // Items that are neither IBeacon nor EddystoneBeacon are skipped without a log entry.
        for (BeaconItem beacon : beacons)
        {
            if (beacon instanceof IBeacon)
            {
                IBeacon iBeacon = (IBeacon) beacon;

                try
                {
                    // UUID.fromString throws on a malformed string; that single beacon is logged
                    // and skipped, and the loop goes on with the rest.
                    builder.includeIBeaconIds(UUID.fromString(iBeacon.getUuid()), iBeacon.getMajor(), iBeacon.getMinor());
                }
                catch (Exception e)
                {
                    Logger.error(true, iBeacon.getUuid() + " is not a valid iBeacon UUID.", e);
                }
            }
            else if (beacon instanceof EddystoneBeacon)
            {
                EddystoneBeacon eddystone = (EddystoneBeacon) beacon;

                try
                {
                    builder.includeEddystoneUids(eddystone.getUuid(), eddystone.getInstanceId());
                }
                catch (Exception e)
                {
                    Logger.error(true, eddystone.getUuid() + " is not a valid Eddystone Beacon UUID.", e);
                }
            }
        }

        MessageFilter messageFilter = builder.build();
        SubscribeOptions subscribeOptions = new SubscribeOptions.Builder().setFilter(messageFilter)
                .setStrategy(Strategy.BLE_ONLY)
                .build();

        Nearby.Messages.subscribe(googleApiClient, pendingIntent, subscribeOptions).setResultCallback(new ResultCallback<Status>()
        {
            @Override
            public void onResult(Status status)
            {
                if (status.isSuccess())
                {
                    Logger.info("Registered beacons with success.");
                    onSuccess(context);
                }
                else
                {
                    Logger.error("Failed to register beacons. Error: " + NearbyMessagesStatusCodes.getStatusCodeString(status.getStatusCode()));
                    onFailure(context);
                }
            }
        });
    }
}
