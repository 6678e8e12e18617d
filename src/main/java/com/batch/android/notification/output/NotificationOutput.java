/*
 * Turns a campaign's JSON payload into an Android notification and either posts it at once or
 * schedules it with AlarmManager. fromJSON parses the payload into a NotificationContent and
 * returns the support-library subclass when that library is available. display builds and posts
 * right away, or, when the payload has a delay, stores the payload and campaign id as extras of a
 * broadcast intent for AlarmNotificationBroadcastReceiver, which fromIntent and getCampaignId read
 * back. buildNotification combines defaults, icon and color and gates each newer builder call on
 * the API level. postNotification ensures the default channel exists before posting.
 */
package com.batch.android.notification.output;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;

import com.batch.android.AlarmNotificationBroadcastReceiver;
import com.batch.android.core.CompatibilityChecker;
import com.batch.android.core.Logger;
import com.batch.android.json.JSONException;
import com.batch.android.json.JSONObject;
import com.batch.android.notification.campaign.Campaign;
import com.batch.android.notification.campaign.output.CampaignOutput;
import com.batch.android.runtime.ApplicationContextHolder;
import com.batch.android.settings.ApplicationSettings;

import java.util.Calendar;

/**
 * Class representing a notification
 */
public class NotificationOutput extends CampaignOutput {

    /**
     * Extra keys written by display into the alarm intent and read back by fromIntent and
     * getCampaignId, so writer and readers must use the same strings.
     */
    private static final String PAYLOAD_KEY = "NOTIFICATION_PAYLOAD";
    private static final String CAMPAIGN_ID_KEY = "CAMPAIGN_ID";
    private static final String OUTPUT_VERSION_KEY = "OUTPUT_VERSION";

    // Attributes
    protected NotificationContent content;

    /**
     * Returns null when the intent has no extras or when reading or parsing the stored payload
     * fails; the failure is logged, not thrown.
     */
    static public NotificationOutput fromIntent(Intent data) {
        Bundle extras = data.getExtras();
        if (extras == null) {
            return null;
        }

        try {
            String json = extras.getString(PAYLOAD_KEY);
            return NotificationOutput.fromJSON(new JSONObject(json));

        } catch (Exception e) {
            Logger.logException("Can't deserialize object", e);
            return null;
        }
    }

    /**
     * Returns null on an invalid payload rather than throwing, so callers must check the result.
     */
    static public NotificationOutput fromJSON(JSONObject json) {
        try {
            if (CompatibilityChecker.isSupportLibraryAvailable()) {
                return new CompatNotificationOutput(json);
            } else {
                return new NotificationOutput(json);
            }
        } catch (JSONException e) {
            Logger.error(true, "Invalid notification payload : " + e.toString());
            return null;
        }
    }

    /**
     * Null when the intent has no extras or no campaign id was stored.
     */
    static public String getCampaignId(Intent data) {
        Bundle extras = data.getExtras();
        return (extras == null) ? null : extras.getString(CAMPAIGN_ID_KEY);
    }

    /**
     * Constructor
     *
     * @param json The JSON notification payload
     * @throws JSONException if the payload is invalid
     */
    NotificationOutput(JSONObject json) throws JSONException {
        // The parent consumes the JSON first; this class then fills content from the same object.
        super(json);

        this.parseFields(json);
    }

    /**
     * Parse the JSON object payload
     *
     * @param json JSON notification output
     * @throws JSONException if the body is invalid
     */
    private void parseFields(JSONObject json) throws JSONException {
        // body is the only mandatory field
        String body = json.optString("body");
        // The body is the one required field; without it no NotificationContent is created.
        if (body == null) {
            throw new JSONException("Invalid body");
        }

        content = new NotificationContent(body);
        content.title = json.optString("title", null);
        content.subtitle = json.optString("subtitle", null);
        // mute defaults to true, so a payload that omits "mute" produces a notification with
        // lights only, no sound or vibration.
        content.mute = json.optBoolean("mute", true);
        content.sound = json.optString("sound", null);
        content.collapseId = json.optString("collapseID", null);
        // Delay in seconds; null means display immediately, otherwise display schedules an alarm
        // via getScheduledTime.
        content.delay = json.reallyOptDouble("delay", null);
        content.category = json.optString("category", null);
        content.userInfo = json.optJSONObject("userInfo");
    }

    protected int getDefaults() {
        int defaults;
        // Example: mute false with no sound gives VIBRATE | LIGHTS | SOUND; mute false with a
        // sound set gives only VIBRATE | LIGHTS, leaving out the default sound.
        if (content.mute) {
            defaults = Notification.DEFAULT_LIGHTS;
        } else {
            defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;

            // Default sound
            if (content.sound == null) {
                defaults |= Notification.DEFAULT_SOUND;
            }
        }

        return defaults;
    }

    protected int getSmallIcon(Context context) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        int icon = ApplicationSettings.getInstance().getSmallIconResourceId();

        // 0 means no small icon was configured in the settings, so the manifest's application icon
        // is used instead.
        if (icon == 0) {
            Logger.warning(false, "Batch.Push : Unable to find icon of the application." +
                    " Did you correctly set your application icon in the manifest?");
            return appInfo.icon;
        }
        return icon;
    }

    /**
     * Creates, once, the channel that every notification is posted to on API 26+
     */
    protected static void createDefaultChannel(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26, and the lookup makes the call a no-op once the channel
        // has been created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm != null && nm.getNotificationChannel("_BATCHSDK_DEFAULT") == null) {
            nm.createNotificationChannel(new NotificationChannel("_BATCHSDK_DEFAULT", "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /**
     * Posts the notification, identified by its collapse id or else by the campaign id
     */
    public void postNotification(Context context, String campaignId, Notification notification) {
        createDefaultChannel(context);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (mNotificationManager != null) {
            // Same identifier rule as the compat path: collapse id first, then campaign id, then
            // -1.
            int identifier = (content.collapseId == null) ? ((campaignId != null) ? campaignId.hashCode() : -1) : content.collapseId.hashCode();

            mNotificationManager.notify("batch", identifier, notification);
        }
    }

    @Override
    public boolean display(Campaign campaign) {
        boolean shown = false;
        // Without an application context nothing can be posted or scheduled, so the campaign is
        // reported as not shown.
        Context context = ApplicationContextHolder.getInstance().getContext();

        if (context == null) {
            return false;
        }

        Calendar displayTime = this.getScheduledTime();
        // A null time means the payload had no delay, so the notification is built and posted
        // right away.
        if (displayTime == null) {
            Notification notif = this.buildNotification(context);
            postNotification(context, campaign.id, notif);

            shown = true;
        } else {
            long timeMillis = displayTime.getTimeInMillis();
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            if (am != null) {
                // Once an alarm is set the campaign counts as shown, even though the notification
                // appears only when the alarm fires.
                shown = true; // Can not know if we are really displaying here

                Intent i = new Intent(context, AlarmNotificationBroadcastReceiver.class);
                // The whole serialized payload travels in the intent so the notification can be
                // rebuilt from it when the alarm fires.
                i.putExtra(PAYLOAD_KEY, payload.toString());
                i.putExtra(CAMPAIGN_ID_KEY, campaign.id);

                PendingIntent p = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
                // From API 23, setAndAllowWhileIdle lets the alarm fire during Doze; RTC_WAKEUP
                // wakes the device at the wall-clock time in both branches.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeMillis, p);
                } else {
                    am.set(AlarmManager.RTC_WAKEUP, timeMillis, p);
                }
            }

        }

        // False only when there was no context or no AlarmManager; otherwise true whether posted
        // or scheduled.
        return shown;
    }

    public Notification buildNotification(Context context) {
        // Defaults
        int flags = this.getDefaults();
        int icon = getSmallIcon(context);
        int color = ApplicationSettings.getInstance().getNotificationColor();

        Notification.Builder mBuilder = new Notification.Builder(context)
                .setWhen(System.currentTimeMillis())
                .setDefaults(flags)
                .setTicker(content.body)
                .setContentText(content.body)
                .setSmallIcon(icon)
                .setOnlyAlertOnce(true)
                .setAutoCancel(true);

        PendingIntent intent = PendingIntent.getActivity(context, 0,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()),
                PendingIntent.FLAG_UPDATE_CURRENT);
        // setColor and setCategory exist on Notification.Builder only from API 21, hence the
        // version checks.
        if (color != -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setColor(color);
        }
        if (intent != null) {
            mBuilder.setContentIntent(intent);
        }
        if (content.title != null) {
            mBuilder.setContentTitle(content.title);
        }
        if (content.category != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setCategory(content.category);
        }

        // Matches the channel created in createDefaultChannel; on API 26+ a notification without a
        // channel id may not be shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder.setChannelId("_BATCHSDK_DEFAULT");
        }

        // build() exists from API 16; older versions only offer getNotification().
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) ? mBuilder.build() : mBuilder.getNotification();
    }

    protected Calendar getScheduledTime() {
        if (content.delay != null) {
            Calendar displayTime = Calendar.getInstance();
            // The delay is truncated to whole seconds and counted from the moment display runs: a
            // delay of 90.7 schedules the notification 90 seconds later.
            displayTime.add(Calendar.SECOND, content.delay.intValue());
            return displayTime;
        }

        return null;
    }
}
