/*
 * Builds and posts campaign notifications through the support library's NotificationCompat and
 * NotificationManagerCompat; fromJSON in NotificationOutput picks this class whenever the support
 * library is available. Payload parsing and the choice between immediate and scheduled display
 * come from the parent. Instead of checking API levels, buildNotification tries each newer builder
 * setter and logs a warning when the linked support library lacks it. postNotification makes sure
 * the default channel exists before notifying under the fixed tag.
 */
package com.batch.android.notification.output;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.batch.android.core.Logger;
import com.batch.android.json.JSONException;
import com.batch.android.json.JSONObject;
import com.batch.android.notification.campaign.Campaign;
import com.batch.android.settings.ApplicationSettings;

public class CompatNotificationOutput extends NotificationOutput {

    /**
     * Constructor
     *
     * @param json The JSON notification payload
     * @throws JSONException if the payload is invalid
     */
    CompatNotificationOutput(JSONObject json) throws JSONException {
        // The parent constructor parses the payload into content, so a payload without a usable
        // body fails here with a JSONException.
        super(json);

    }

    @Override
    public void postNotification(Context context, String campaignId, Notification notification) {
        // The built notification targets the _BATCHSDK_DEFAULT channel, so on API 26+ that channel
        // has to exist before notify is called.
        createDefaultChannel(context);
        NotificationManagerCompat nmc = NotificationManagerCompat.from(context);
        // The collapse id wins over the campaign id, and -1 is used when both are null; two
        // campaigns sharing collapseID "promo" get the same identifier.
        int identifier = (content.collapseId == null) ? ((campaignId != null) ? campaignId.hashCode() : -1) : content.collapseId.hashCode();

        // Android keys a posted notification by tag plus id, so a second post with the same
        // "batch" tag and identifier replaces the first instead of adding another.
        nmc.notify("batch", identifier, notification);
    }

    @Override
    public boolean display(Campaign campaign) {
        // Delegating keeps the parent's immediate or scheduled logic, and because the parent calls
        // buildNotification and postNotification on this object, the compat versions here are the
        // ones used.
        return super.display(campaign);
    }

    @Override
    public Notification buildNotification(Context context) {
        // Defaults
        int flags = this.getDefaults();
        int icon = getSmallIcon(context);
        int color = ApplicationSettings.getInstance().getNotificationColor();

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setDefaults(flags)
                .setWhen(System.currentTimeMillis())
                .setTicker(content.body)
                .setContentText(content.body)
                .setSmallIcon(icon)
                .setOnlyAlertOnce(true)
                .setAutoCancel(true);

        PendingIntent intent = PendingIntent.getActivity(context, 0,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()),
                PendingIntent.FLAG_UPDATE_CURRENT);
        if (intent != null) {
            mBuilder.setContentIntent(intent);
        }

        // -1 means no notification color has been configured, so the builder keeps its default.
        if (color != -1) {
            // A NoSuchMethodError here means the support library on the classpath has no such
            // setter; catching it lets the notification still be built, only without that setting.
            try {
                mBuilder.setColor(color);
            } catch (NoSuchMethodError e) {
                Logger.warning(true, "NotificationOutputCompat: \"setColor()\" missing from NotificationCompat");
            }
        }

        if (content.title != null) {
            mBuilder.setContentTitle(content.title);
        }
        if (content.category != null) {
            mBuilder.setCategory(content.category);
        }

        try {
            mBuilder.setShowWhen(true);
        } catch (NoSuchMethodError e) {
            Logger.warning(true, "NotificationOutputCompat: \"setShowWhen()\" missing from NotificationCompat");
        }

        try {
            mBuilder.setChannelId("_BATCHSDK_DEFAULT");
        } catch (NoSuchMethodError e) {
            Logger.warning(true, "NotificationOutputCompat: \"setChannelId()\" missing from NotificationCompat");

            // On Android 8.0+ a notification posted without a channel id may be dropped, so this
            // case also gets a warning that is not limited to internal logging.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Logger.warning(false, "Batch.Messaging: Your application is running on Android 8.0, but the support library version is lesser than 26.0.0 or is wrongly proguarded. If your application targets API level 26 or higher, notifications might not be displayed.");
            }
        }

        return mBuilder.build();
    }
}
