/*
 * Posts a delayed notification when its alarm's broadcast arrives, rebuilding the notification
 * from the alarm intent.
 */
package com.batch.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.batch.android.notification.output.NotificationOutput;

/**
 * Posts a notification scheduled by NotificationOutput.display when its alarm fires.
 */
public class AlarmNotificationBroadcastReceiver extends BroadcastReceiver {

    /**
     * Rebuilds the notification from the alarm's intent and posts it
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationOutput output = NotificationOutput.fromIntent(intent);
        // When no output can be rebuilt from the intent, nothing is posted.
        if (output != null) {
            // The campaign id comes from the same intent, and the notification is built before it
            // is posted.
            output.postNotification(context, NotificationOutput.getCampaignId(intent), output.buildNotification(context));
        }
    }
}
