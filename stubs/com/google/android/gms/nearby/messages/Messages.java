/* Stand-in for the Google Play services client library and the device service behind it. */
package com.google.android.gms.nearby.messages;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Nearby messages client: keeps the subscriptions per PendingIntent.
 */
public class Messages {

    private final Map<PendingIntent, SubscribeOptions> subscriptions = new HashMap<>();

    /** Subscribes the PendingIntent; a BLE scan fails while Bluetooth is off. */
    public synchronized PendingResult<Status> subscribe(GoogleApiClient client, PendingIntent pendingIntent,
                                                        SubscribeOptions options) {
        if (options.strategy == Strategy.BLE_ONLY) {
            BluetoothManager manager = (BluetoothManager) client.getContext().getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
            if (adapter == null || !adapter.isEnabled()) {
                return new PendingResult<>(new Status(NearbyMessagesStatusCodes.BLUETOOTH_OFF));
            }
        }
        // The subscription is only stored; this stub never sends the PendingIntent, unlike Play
        // services, which fires it as matching messages are found or lost.
        subscriptions.put(pendingIntent, options);
        return new PendingResult<>(new Status(0));
    }

    /** Drops the PendingIntent's subscription. */
    public synchronized PendingResult<Status> unsubscribe(GoogleApiClient client, PendingIntent pendingIntent) {
        subscriptions.remove(pendingIntent);
        return new PendingResult<>(new Status(0));
    }

    /** Hands the messages found and lost that the intent carries to the listener. */
    @SuppressWarnings("unchecked")
    public void handleIntent(Intent intent, MessageListener listener) {
        List<Message> found = (List<Message>) intent.getSerializableExtra("gms.found");
        List<Message> lost = (List<Message>) intent.getSerializableExtra("gms.lost");
        if (found != null) {
            for (Message message : found) {
                listener.onFound(message);
            }
        }
        if (lost != null) {
            for (Message message : lost) {
                listener.onLost(message);
            }
        }
    }
}
