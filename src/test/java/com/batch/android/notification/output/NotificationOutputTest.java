/*
 * Tests NotificationOutput under Robolectric. Payloads are parsed from JSON with fromJSON and
 * displayed for a Campaign, and the posted notification is read back from
 * ShadowNotificationManager by the tag batch and an integer id. setUp gives the SDK the
 * application context, a small icon and a colour, and registers a launcher activity for the tap
 * intent to resolve to. The tests cover parsing, replacement by collapse id, the id fallback
 * order, the defaults bits, delayed display through AlarmManager and the base class posting
 * directly.
 */
package com.batch.android.notification.output;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import com.batch.android.json.JSONObject;
import com.batch.android.notification.campaign.Campaign;
import com.batch.android.runtime.ApplicationContextHolder;
import com.batch.android.settings.ApplicationSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationOutputTest {

    private Application app;
    private NotificationManager manager;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // display depends on this context: when it is set to null further down, display returns
        // false.
        ApplicationContextHolder.getInstance().setContext(app);
        ApplicationSettings.getInstance().setSmallIconResourceId(android.R.drawable.star_on);
        ApplicationSettings.getInstance().setNotificationColor(0xFF00AA00);
        // The app's part: a launcher activity that a tap opens
        ComponentName launcher = new ComponentName(app, "com.example.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        manager = app.getSystemService(NotificationManager.class);
        notifications = shadowOf(manager);
    }

    private static NotificationOutput parse(String json) throws Exception {
        return NotificationOutput.fromJSON(new JSONObject(json));
    }

    @Test
    public void parsesEveryFieldAndRejectsAPayloadWithoutBody() throws Exception {
        NotificationOutput output = parse("{\"title\":\"T\",\"body\":\"B\",\"mute\":false,\"sound\":\"ding\","
                + "\"collapseID\":\"c1\",\"delay\":12.5,\"category\":\"promo\",\"userInfo\":{\"k\":\"v\"}}");
        // A full payload is expected to come back as the CompatNotificationOutput subclass.
        assertTrue(output instanceof CompatNotificationOutput);
        NotificationContent content = output.content;
        assertEquals("T", content.title);
        assertEquals("B", content.body);
        assertFalse(content.mute);
        assertEquals("ding", content.sound);
        assertEquals("c1", content.collapseId);
        assertEquals(12.5, content.delay, 0);
        assertEquals("promo", content.category);
        assertEquals("v", content.userInfo.optString("k"));

        // A payload without body gives null and logs a line starting Invalid notification payload.
        assertNull(parse("{\"title\":\"T\"}"));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("Invalid notification payload")));
    }

    @Test
    public void showsNowAndReplacesByCollapseId() throws Exception {
        assertTrue(parse("{\"title\":\"Hi\",\"body\":\"First\",\"collapseID\":\"c1\",\"category\":\"promo\"}")
                .display(new Campaign("42")));
        assertTrue(parse("{\"title\":\"Hi\",\"body\":\"Second\",\"collapseID\":\"c1\"}").display(new Campaign("43")));

        // Both payloads share collapseID c1, so the second replaces the first under id
        // "c1".hashCode(), leaving one notification with the second body.
        assertEquals(1, notifications.size());
        Notification n = notifications.getNotification("batch", "c1".hashCode());
        assertEquals("Second", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Hi", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The ticker is expected to carry the body, not the title.
        assertEquals("Second", n.tickerText.toString());
        assertEquals("_BATCHSDK_DEFAULT", n.getChannelId());
        // Displaying is expected to create the _BATCHSDK_DEFAULT channel the notification points
        // to.
        assertNotNull(manager.getNotificationChannel("_BATCHSDK_DEFAULT"));
        assertEquals(android.R.drawable.star_on, n.getSmallIcon().getResId());
        assertEquals(0xFF00AA00, n.color);
        assertEquals("com.example.Main", shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        ApplicationContextHolder.getInstance().setContext(null);
        assertFalse(parse("{\"body\":\"B\"}").display(new Campaign("42")));
    }

    @Test
    public void identifierIsCollapseIdThenCampaignIdThenMinusOne() throws Exception {
        // Without collapseID the id falls back to the campaign id's hash, and with a null campaign
        // id to -1; the two do not replace each other.
        parse("{\"body\":\"B\"}").display(new Campaign("42"));
        parse("{\"body\":\"B\"}").display(new Campaign(null));
        assertNotNull(notifications.getNotification("batch", "42".hashCode()));
        assertNotNull(notifications.getNotification("batch", -1));
    }

    @Test
    public void defaultsFollowMuteAndSound() throws Exception {
        // With DEFAULT_SOUND 1, DEFAULT_VIBRATE 2 and DEFAULT_LIGHTS 4: no mute key gives 4 and
        // mute false gives 7. Mute false with a named sound gives 6, because the sound bit is
        // dropped for the custom sound.
        assertEquals(Notification.DEFAULT_LIGHTS, parse("{\"body\":\"B\"}").getDefaults());
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS, parse("{\"body\":\"B\",\"mute\":false}").getDefaults());
        assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE,
                parse("{\"body\":\"B\",\"mute\":false,\"sound\":\"ding\"}").getDefaults());
    }

    @Test
    public void showsLaterWhenTheAlarmFires() throws Exception {
        // A precondition on the Robolectric setup that the delayed-display checks below assume.
        assertEquals(26, app.getApplicationInfo().targetSdkVersion);
        long now = System.currentTimeMillis();
        // A delay of 30.9 s is expected to schedule an alarm instead of posting, so nothing shows
        // yet.
        assertTrue(parse("{\"body\":\"Later\",\"delay\":30.9}").display(new Campaign("42")));
        assertEquals(0, notifications.size());

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The 1,000 ms tolerance admits now + 30,000 and now + 30,900 alike, so whether the
        // fraction is kept is not tested.
        assertEquals(now + 30000, alarm.getTriggerAtMs(), 1000);

        // Sending the alarm's PendingIntent and idling the main looper delivers it, after which
        // the notification appears under the campaign id's hash.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = notifications.getNotification("batch", "42".hashCode());
        assertEquals("Later", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // An intent without a stored payload gives null.
        assertNull(NotificationOutput.fromIntent(new Intent()));
    }

    @Test
    public void plainVariantPostsThroughThePlatform() throws Exception {
        // The base class, built directly rather than through fromJSON, also sets the category,
        // channel, colour and tap intent.
        new NotificationOutput(new JSONObject("{\"title\":\"Hi\",\"body\":\"Plain\",\"category\":\"promo\"}"))
                .display(new Campaign("42"));
        Notification n = notifications.getNotification("batch", "42".hashCode());
        assertEquals("Plain", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Hi", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("promo", n.category);
        assertEquals("_BATCHSDK_DEFAULT", n.getChannelId());
        assertNotNull(manager.getNotificationChannel("_BATCHSDK_DEFAULT"));
        assertEquals(0xFF00AA00, n.color);
        assertNotNull(n.contentIntent);
    }
}
