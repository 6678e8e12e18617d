/*
 * Runs the SDK end to end inside Robolectric and prints what it produces. The single test
 * registers a launcher activity and hands the SDK the app context, activity and notification
 * settings. It then shows one notification at once and one after a 60 second delay, firing the
 * delay's alarm by hand before printing the posted notifications. It ends by registering three
 * geofence regions and two beacons, then prints the beacons the manager holds.
 */
package com.batch.android.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.batch.android.g.a.beacon.BeaconItem;
import com.batch.android.g.a.beacon.BeaconManager;
import com.batch.android.g.a.beacon.EddystoneBeacon;
import com.batch.android.g.a.beacon.IBeacon;
import com.batch.android.g.a.geofence.GeofenceManager;
import com.batch.android.g.a.geofence.GeofenceRegion;
import com.batch.android.json.JSONObject;
import com.batch.android.notification.campaign.Campaign;
import com.batch.android.notification.output.NotificationOutput;
import com.batch.android.runtime.ApplicationContextHolder;
import com.batch.android.settings.ApplicationSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * An app using the SDK, run under Robolectric: mvn -B -q test -Dtest=ExampleApp
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

    @Test
    public void main() throws Exception {
        // Sends Robolectric's captured android.util.Log output to standard output, so the SDK's
        // log lines appear among the printed results.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Registers com.example.Main as the app's MAIN/LAUNCHER activity in the shadow package
        // manager, so launcher lookups for this package resolve to an activity instead of finding
        // none.
        ComponentName launcher = new ComponentName(app, "com.example.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);

        // The app hands the SDK its context, activity and notification settings
        ApplicationContextHolder.getInstance().setContext(app);
        ApplicationContextHolder.getInstance().setActivity(activity);
        ApplicationSettings.getInstance().setSmallIconResourceId(android.R.drawable.star_on);
        // An ARGB colour with full alpha; the settings treat -1 as no colour.
        ApplicationSettings.getInstance().setNotificationColor(0xFF3F51B5);

        System.out.println("== Notification shown now");
        // A payload with only a title and body and no delay key, so the notification should be
        // among the active ones printed next.
        NotificationOutput.fromJSON(new JSONObject("{\"title\":\"Hello\",\"body\":\"Shown now\"}")).display(new Campaign("now"));
        printNotifications(app);

        System.out.println("== Notification shown in 60 s");
        // A delay of 60 makes display schedule an alarm instead of posting, and the next line
        // relies on that: with no alarm scheduled, peekNextScheduledAlarm returns null and the
        // print throws.
        NotificationOutput.fromJSON(new JSONObject("{\"title\":\"Later\",\"body\":\"Shown by the alarm\",\"delay\":60}"))
                .display(new Campaign("later"));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        System.out.println("alarm set for " + new Date(alarm.getTriggerAtMs()) + ", now " + new Date());
        // Robolectric never fires alarms by itself, so the alarm's PendingIntent is sent directly;
        // idling the main looper then delivers the broadcast that posts the delayed notification.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        printNotifications(app);

        System.out.println("== Geofences");
        // Three regions given as id, latitude, longitude and radius in metres (100, 150 and 200).
        GeofenceManager.getInstance().register(app, Arrays.asList(
                new GeofenceRegion("office", 48.8698, 2.3078, 100),
                new GeofenceRegion("store", 48.8566, 2.3522, 150),
                new GeofenceRegion("station", 48.8443, 2.3744, 200)));

        System.out.println("== Beacons");
        BeaconManager beacons = BeaconManager.getInstance();
        // The explicit type argument builds one List<BeaconItem> out of an IBeacon and an
        // EddystoneBeacon.
        beacons.register(app, Arrays.<BeaconItem>asList(
                new IBeacon("f7826da6-4fa2-4e98-8024-bc5b71e0893e", (short) 1, (short) 2),
                new EddystoneBeacon("0123456789abcdef0123", "0123456789ab")));
        // For the Eddystone beacon, getUuid prints its namespace.
        List<BeaconItem> registered = beacons.getBeacons();
        for (BeaconItem beacon : registered) {
            System.out.println("registered " + beacon.getClass().getSimpleName() + " " + beacon.getUuid());
        }
    }

    /**
     * Prints each active notification's tag, id, channel, title and text; a missing extra prints
     * as null.
     */
    private static void printNotifications(Application app) {
        for (StatusBarNotification posted : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            Notification n = posted.getNotification();
            System.out.println("posted tag=" + posted.getTag() + " id=" + posted.getId() + " channel=" + n.getChannelId()
                    + " title=" + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " text=" + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }
}
