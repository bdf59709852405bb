/*
 * Drives the notification broadcast receiver under Robolectric: each test sends an intent whose
 * action picks the kind of notification and whose notifykey extra joins its fields with "=??=",
 * then checks the shadow notification and alarm managers, the preferences and the log.
 * SERVER_CHECKED intents are compared against a loopback timestamp server started once for the
 * class, and they are handled off the main thread, hence broadcastAndWait.
 */
package com.games.apps.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.net.ServerSocket;
import java.util.HashSet;
import java.util.Set;

import timestamp.TimestampServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NotificationRecieverTest {
    private static final String GAME = "com.games.apps.main_NOTIFYME_GAME_0";
    private static final String SERVER_CHECKED = "com.games.apps.main_NOTIFYME_GAME_10";

    private Application context;
    private NotificationManager notifications;
    private AlarmManager alarms;

    @BeforeClass
    public static void startTimestampServer() throws Exception {
        // Port 0 makes the OS pick a free port, and the probe socket closes before the server
        // binds it.
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        TimestampServer.main(new String[]{String.valueOf(port)});
        System.setProperty("timestamp.url", "http://127.0.0.1:" + port + "/android/timestamp.aspx");
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The flag is static, so a test that resumed MainPanelActivity would otherwise leave it
        // true for the next one.
        AppStatic.appForeground = false;
    }

    private void broadcast(String action, String notifykey) {
        context.sendBroadcast(new Intent(action).putExtra("notifykey", notifykey));
        // Idling the main looper delivers the broadcast and runs everything it posted before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // the server-time check runs on a thread of its own and posts back to the main looper
    private void broadcastAndWait(String action, String notifykey) throws InterruptedException {
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        broadcast(action, notifykey);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only threads started since the snapshot are joined; unnamed threads get default
            // names beginning "Thread-", and each gets at most ten seconds.
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(10_000);
            }
        }
        // A second idle runs what the background thread posted back to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification posted(int id) {
        // Gives null when nothing was posted under that id.
        return shadowOf(notifications).getNotification(id);
    }

    private static String notifykeyOf(ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent().getStringExtra("notifykey");
    }

    @Test
    public void gameNotificationIsPostedWithItsSoundAndRepeats() throws Exception {
        File sound = new File(context.getFilesDir(), "not_5.mp3");
        assertTrue(sound.createNewFile());
        // Fields by position: id 5, title, text, four flags, sound extension ".mp3", a 30 second
        // delay and repeat count 1; the expected sound is not_5.mp3, built from id and extension.
        String value = "5=??=Title=??=Text=??=true=??=true=??=true=??=false=??=.mp3=??=30=??=1";
        long now = System.currentTimeMillis();

        broadcast(GAME, value);

        Notification notification = posted(5);
        assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Text", notification.extras.getString(Notification.EXTRA_TEXT));
        int small = context.getResources().getIdentifier("small", "drawable", context.getPackageName());
        assertNotEquals(0, small);
        assertEquals(small, notification.getSmallIcon().getResId());
        assertEquals(Uri.fromFile(sound), notification.sound);
        // The whole notifykey is kept in AdsDataPrefs under the id.
        assertEquals(value, context.getSharedPreferences("AdsDataPrefs", 0).getString("5", null));
        assertEquals("1", AppStatic.getAppNotificationDataFromPrefs(context, AppStatic.NOTIFICATION_REPEAT + 5));

        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(GAME, shadowOf(alarm.operation).getSavedIntent().getAction());
        assertEquals(value, notifykeyOf(alarm));
        assertEquals(35, shadowOf(alarm.operation).getRequestCode());
        assertEquals(now + 30_000, alarm.getTriggerAtMs(), 2_000);

        // Firing the alarm re-sends the same broadcast, which raises the stored repeat count from
        // 1 to 2.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", AppStatic.getAppNotificationDataFromPrefs(context, AppStatic.NOTIFICATION_REPEAT + 5));
    }

    @Test
    public void chainedNotificationArmsItsFollowUp() throws Exception {
        long now = System.currentTimeMillis();

        // Fields after the repeat count describe a follow-up: title Next, text Later, a 60 second
        // delay and id 9.
        broadcast(GAME, "5=??=Title=??=Text=??=false=??=false=??=false=??=false=??=.mp3=??=30=??=0=??=Next=??=Later=??=60=??=9");

        assertEquals("Title", posted(5).extras.getString(Notification.EXTRA_TITLE));
        // Preference key 5 holds the first notification's due time in milliseconds, now plus its
        // 30 second delay.
        assertEquals(now + 30_000, Long.parseLong(AppStatic.getAppNotificationDataFromPrefs(context, "5")), 2_000);
        ScheduledAlarm followUp = shadowOf(alarms).getNextScheduledAlarm();
        // The follow-up takes id 9 and its own title and text but copies the flags, extension, 30
        // second delay and repeat count 0.
        assertEquals("9=??=Next=??=Later=??=false=??=false=??=false=??=false=??=.mp3=??=30=??=0", notifykeyOf(followUp));
        assertEquals(now + 60_000, followUp.getTriggerAtMs(), 2_000);

        followUp.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Next", posted(9).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void tapOpensTheGame() throws Exception {
        broadcast(GAME, "5=??=Title=??=Text=??=false=??=false=??=false=??=false=??=.mp3=??=30=??=0");

        // Tapping runs the content intent, which starts MainPanelActivity; driving that activity
        // to resumed sets the foreground flag.
        posted(5).contentIntent.send();
        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(MainPanelActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(MainPanelActivity.class, started).setup();
        assertTrue(AppStatic.appForeground);
    }

    @Test
    public void gameInFrontGetsTheNotificationInsteadOfTheTray() throws Exception {
        String value = "5=??=Title=??=Text=??=false=??=false=??=false=??=false=??=.mp3=??=30=??=0";
        // setup resumes the activity, so the foreground flag is true before any broadcast.
        ActivityController<MainPanelActivity> game = Robolectric.buildActivity(MainPanelActivity.class).setup();

        broadcast(GAME, value);
        // Due time a second past and eleventh field a minute ahead, the case that posts when the
        // game is not in front.
        AppStatic.setAppNotificationDataToPrefs(context, "6", String.valueOf(System.currentTimeMillis() - 1_000));
        broadcastAndWait(SERVER_CHECKED, "6=??=Due=??=Text=??=false=??=false=??=false=??=false=??==??=0=??=0=??=" + (System.currentTimeMillis() + 60_000) + "=??=0");

        assertEquals(0, shadowOf(notifications).size());
        // With the game in front, both notifications go to the engine in arrival order, logged by
        // the UnityPlayer stub, and the tray stays empty.
        assertEquals(2, ShadowLog.getLogsForTag("UnityPlayer").size());
        assertEquals("Engine.onNotificationResume(5)", ShadowLog.getLogsForTag("UnityPlayer").get(0).msg);
        assertEquals("Engine.onNotificationResume(6)", ShadowLog.getLogsForTag("UnityPlayer").get(1).msg);

        // Once paused the flag is false, so the same broadcast now reaches the tray.
        game.pause();
        broadcast(GAME, value);
        assertNotNull(posted(5));
    }

    @Test
    public void malformedNotifykeyPostsNothing() {
        // An id that is not a number, here x, leaves the tray empty.
        broadcast(GAME, "x=??=Title=??=Text=??=false=??=false=??=false=??=false=??=.mp3=??=30=??=0");

        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void serverCheckedNotificationPostsWhenDueAndNotExpired() throws Exception {
        long now = System.currentTimeMillis();
        // Both stored due times are a second past, so the eleventh field decides: a minute ahead
        // for 6, a second past for 7.
        AppStatic.setAppNotificationDataToPrefs(context, "6", String.valueOf(now - 1_000));
        AppStatic.setAppNotificationDataToPrefs(context, "7", String.valueOf(now - 1_000));

        broadcastAndWait(SERVER_CHECKED, "6=??=Due=??=Text=??=false=??=false=??=false=??=false=??==??=0=??=0=??=" + (now + 60_000) + "=??=0");
        broadcastAndWait(SERVER_CHECKED, "7=??=Old=??=Text=??=false=??=false=??=false=??=false=??==??=0=??=0=??=" + (now - 1_000) + "=??=0");

        assertEquals("Due", posted(6).extras.getString(Notification.EXTRA_TITLE));
        assertNull(posted(7));
        // A due record, posted or dropped, arms no further alarm.
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void serverCheckedNotificationNotYetDueIsReArmedForTheTimeLeft() throws Exception {
        long now = System.currentTimeMillis();
        // The stored due time is a minute ahead, so the record is not posted yet.
        AppStatic.setAppNotificationDataToPrefs(context, "6", String.valueOf(now + 60_000));

        broadcastAndWait(SERVER_CHECKED, "6=??=Soon=??=Text=??=false=??=false=??=false=??=false=??==??=0=??=0=??=" + (now + 600_000) + "=??=1");

        assertEquals(0, shadowOf(notifications).size());
        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(SERVER_CHECKED, shadowOf(alarm.operation).getSavedIntent().getAction());
        // The re-armed alarm fires at the stored due time, while the eleventh field and the last
        // field ride along unchanged.
        assertEquals(now + 60_000, alarm.getTriggerAtMs(), 2_000);
        assertTrue(notifykeyOf(alarm).endsWith("=??=" + (now + 600_000) + "=??=1"));
        assertEquals(alarm.getTriggerAtMs() - Long.parseLong(notifykeyOf(alarm).split("=\\?\\?=")[8]), alarm.getIntervalMs());
    }
}
