/*
 * Turns alarm broadcasts into local notifications for a Unity game, or into a message to the Unity
 * "Engine" object while the app is in the foreground. Each action string is the package name,
 * "_NOTIFYME_GAME_" and an AppId read from the "AdsDataPrefs" preferences. The "notifykey" extra
 * is a "=??="-separated payload. A 10-field payload can re-arm itself, and a 14-field payload also
 * schedules a follow-up from fields 10 to 13. The variant with "1" before the AppId first fetches
 * a server timestamp on a worker thread, then either shows the notification through the Handler or
 * re-schedules through setupNotification. Every alarm PendingIntent uses request code 7 times the
 * notification id with FLAG_UPDATE_CURRENT, so scheduling the same id again replaces the earlier
 * alarm.
 */
package com.games.apps.main;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import androidx.core.app.NotificationCompat;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class NotificationReciever extends BroadcastReceiver {
    /**
     * Set at the start of every onReceive; BuildNotification, getBitmapFromAsset,
     * setupNotification and the other helpers read it, so they only work after onReceive has run.
     */
    Context context;
    /**
     * The system property "timestamp.url" overrides this default endpoint used by checkServerTime.
     */
    String timestampURL = System.getProperty("timestamp.url", "http://www.studio-host.example/android/timestamp.aspx");
    private String shared_PrefName = "AdsDataPrefs";
    /**
     * Raw payload of the server-time action, kept so the worker thread in checkServerTime can save
     * it once the notification is shown.
     */
    String value;
    /**
     * Created with no Looper argument, so it posts to the thread that constructed the receiver;
     * checkServerTime uses it to leave its network thread before building a notification.
     */
    Handler handle = new Handler();
    /**
     * Fields of the server-time payload, filled in onReceive and read later by checkServerTime's
     * thread.
     */
    String[] tokens;
@Override
    public void onReceive(Context mContext,  Intent intent) {
    this.context = mContext;

    String action = intent.getAction();

    // getDataFromSharedPrefs returns "0" when no AppId is stored, so the action must then end in
    // "_NOTIFYME_GAME_0".
    if (action.equals(mContext.getPackageName() + "_NOTIFYME_GAME_" + getDataFromSharedPrefs(mContext, "AppId"))) {
        try {
            // This local shadows the field of the same name; only the server-time branch below
            // writes the field.
            String value = intent.getExtras().getString("notifykey");
            Utility.logRC("value:" + value);

            // The '?' characters are escaped because they are regex quantifiers. For example
            // "5=??=Hi=??=Body=??=true=??=false=??=true=??=false=??=bell.mp3=??=3600=??=1" yields
            // 10 items: id, title, text, sound, lights, vibration, default-sound flag, sound name,
            // delay in seconds and repeat flag.
            String[] items = value.split("=\\?\\?=");

            if (items.length == 10) {

                // Delay in seconds before this same notification should fire again.
                long triggerafter = Long.parseLong(items[8]);

                // "1" re-arms the unchanged payload, so a repeating notification is a chain of
                // one-shot alarms, each set while the previous one is handled.
                if (items[9].equals("1")) {
                    Intent intentAlarm = new Intent(mContext.getPackageName()+"_NOTIFYME_GAME_"+ getDataFromSharedPrefs(context, "AppId")).putExtra("notifykey", value);
                    // For id 5 the request code is 35; with the same action, FLAG_UPDATE_CURRENT
                    // reuses the existing PendingIntent, so the new alarm replaces the old one.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, Integer.parseInt(items[0])*7, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                    // Exact alarms are used only above API 19; API 19 and below take the plain set
                    // call.
                    if (Build.VERSION.SDK_INT > 19) {
                        // The delay is in seconds, so 3600 becomes an alarm 3,600,000 ms from now.
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (triggerafter * 1000), pendingIntent);
                    }
                    else
                    {
                        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (triggerafter * 1000), pendingIntent);
                    }
                }
            }
            // Chained notification: fields 10..13 describe the follow-up notification to schedule
            if (items.length > 10 && items.length == 14) {

                // The 14-field payload repeats fields 0 to 9, so field 8 is still the parent's
                // re-arm delay.
                long triggerafter = Long.parseLong(items[8]);
                long ctime = System.currentTimeMillis();
                String value1 = "";

                String title = items[10];
                String description = items[11];
                // Seconds until the follow-up fires, and the follow-up's own notification id.
                int delay = Integer.parseInt(items[12]);
                int id = Integer.parseInt(items[13]);


                // With the default-sound flag false the custom sound name in field 7 is copied;
                // with it true the sound field is left empty ("=??==??="). Either way the
                // follow-up gets 10 fields ending in "0", so it shows once and does not re-arm
                // itself.
                if (!Boolean.valueOf(items[6])) {
                    value1 = id + "=??=" + title + "=??=" + description + "=??="
                            + Boolean.valueOf(items[3]) + "=??=" + Boolean.valueOf(items[4]) + "=??=" + Boolean.valueOf(items[5]) + "=??="
                            + Boolean.valueOf(items[6]) + "=??=" + items[7] + "=??=" + triggerafter + "=??=0";
                } else {
                    value1 = id + "=??=" + title + "=??=" + description + "=??="
                            + Boolean.valueOf(items[3]) + "=??=" + Boolean.valueOf(items[4]) + "=??=" + Boolean.valueOf(items[5]) + "=??="
                            + Boolean.valueOf(items[6]) + "=??==??=" + triggerafter + "=??=0";


                }


                Intent intentAlarm = new Intent(mContext.getPackageName() + "_NOTIFYME_GAME_" + getDataFromSharedPrefs(context, "AppId")).putExtra("notifykey", value1);
                // The request code comes from the follow-up id, so the follow-up does not replace
                // the parent's alarm unless both ids are equal.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, Integer.parseInt(items[13]) * 7, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                if (Build.VERSION.SDK_INT > 19) {

                    // Re-arms the parent exactly as the 10-field path does, but measured from the
                    // same ctime as the follow-up.
                    if (items[9].equals("1")) {
                        Intent intentAlarm1 = new Intent(mContext.getPackageName() + "_NOTIFYME_GAME_" + getDataFromSharedPrefs(context, "AppId")).putExtra("notifykey", value);
                        PendingIntent pendingIntent1 = PendingIntent.getBroadcast(mContext, Integer.parseInt(items[0]) * 7, intentAlarm1, PendingIntent.FLAG_UPDATE_CURRENT);
                        AlarmManager alarmManager1 = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

                        alarmManager1.setExact(AlarmManager.RTC_WAKEUP, ctime + (triggerafter * 1000), pendingIntent1);
                    }

                    // 1000L makes the product a long, so a large int delay cannot wrap around as
                    // int arithmetic would.
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, ctime + (delay * 1000L), pendingIntent);

                } else {
                    if (items[9].equals("1")) {
                        Intent intentAlarm1 = new Intent(mContext.getPackageName() + "_NOTIFYME_GAME_" + getDataFromSharedPrefs(context, "AppId")).putExtra("notifykey", value);
                        PendingIntent pendingIntent1 = PendingIntent.getBroadcast(mContext, Integer.parseInt(items[0]) * 7, intentAlarm1, PendingIntent.FLAG_UPDATE_CURRENT);
                        AlarmManager alarmManager1 = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

                        alarmManager1.set(AlarmManager.RTC_WAKEUP, ctime + (triggerafter * 1000), pendingIntent1);
                    }
                    Utility.logEC("trigger kitkat and below :" + delay);
                    alarmManager.set(AlarmManager.RTC_WAKEUP, ctime + (delay * 1000L), pendingIntent);

                }

                // Stores the parent's next trigger time in epoch milliseconds under its id;
                // checkServerTime later reads this value as its trigger.
                AppStatic.setAppNotificationDataToPrefs(mContext, items[0], String.valueOf(ctime + (triggerafter * 1000)));

            }

            // In the background a system notification is posted; in the foreground only Unity is
            // told.
            if (!AppStatic.appForeground) {

                if (items.length > 0) {
                    // The large icon is the asset "<id>.png"; getBitmapFromAsset returns null when
                    // it is missing or cannot be decoded.
                    Bitmap mBitmap = getBitmapFromAsset(items[0] + ".png");

                    // Only 10- and 14-field payloads pass field 7 as the sound name; other lengths
                    // use an empty name.
                    if (items.length == 10 || items.length == 14) {
                        BuildNotification(items[1], items[2], mBitmap, Integer.parseInt(items[0]), Boolean.parseBoolean(items[3]), Boolean.parseBoolean(items[4]), Boolean.parseBoolean(items[5]), Boolean.parseBoolean(items[6]), items[7]);
                    } else {
                        BuildNotification(items[1], items[2], mBitmap, Integer.parseInt(items[0]), Boolean.parseBoolean(items[3]), Boolean.parseBoolean(items[4]), Boolean.parseBoolean(items[5]), Boolean.parseBoolean(items[6]), "");
                    }

                    // Saves the raw payload under its id in "AdsDataPrefs".
                    setAppDataToPrefs(mContext, items[0], value);
                }
            } else {
                // Passes the id as a string to the "onNotificationResume" method of the Unity
                // object "Engine".
                UnityPlayer.UnitySendMessage("Engine", "onNotificationResume", items[0]);
            }


        } catch (Exception e) {
        }

    } else if (action.equals(mContext.getPackageName() + "_NOTIFYME_ADS_" + getDataFromSharedPrefs(mContext, "AppId"))) {
        String delayData = String.valueOf(86400);

        try {
            String value = intent.getExtras().getString("notifykey");

        } catch (Exception e) {
        }

    } else if (action.equals(mContext.getPackageName() + "_NOTIFYME_GAME_" + "destroy")) {

    } else if (action.equals("android.intent.action.BOOT_COMPLETED")) {

    }
    else if (action.equals(mContext.getPackageName() + "_NOTIFYME_GAME_" + "1"+ getDataFromSharedPrefs(mContext, "AppId"))) {
        // Stored in fields rather than locals because checkServerTime's thread reads them after
        // onReceive has returned.
        value = intent.getExtras().getString("notifykey");
        tokens = value.split("=\\?\\?=");
        // The network request runs on its own thread, so onReceive returns right away.
        checkServerTime();
    }

    if(action.equals(mContext.getPackageName() + "_NOTIFYME_GAME_"+"destroy")){
    }

    }

    /**
     * Counts how many times each id has been shown, then builds and posts a notification with
     * optional sound, lights and vibration.
     */
    private void BuildNotification(String title, String description, Bitmap mBitmap, int mId, boolean sound, boolean lights, boolean vibration, boolean defsound, String soundname) {


        // The repeat counter key is NOTIFICATION_REPEAT followed by the id.
        String indx = AppStatic.NOTIFICATION_REPEAT + mId;

        String timerepeat = AppStatic.getAppNotificationDataFromPrefs(context, indx);
        Utility.logRC("RepeatTime:" + timerepeat);
        try {
            int c_timerepeat = 0;

            // An empty stored value counts as 0, so "" is stored as "1" and "2" becomes "3". A
            // value that fails to parse is caught, and the notification is still built.
            if (timerepeat.isEmpty()) {
                c_timerepeat = 0;
            } else {
                c_timerepeat = Integer.parseInt(timerepeat);
            }

            AppStatic.setAppNotificationDataToPrefs(context, (AppStatic.NOTIFICATION_REPEAT + mId), String.valueOf(c_timerepeat + 1));

            String timerepeat1 = AppStatic.getAppNotificationDataFromPrefs(context, indx);
            Utility.logRC(" After set RepeatTime:" + timerepeat1);
        } catch (Exception e) {
        }

        // Looks up the drawable named "small" at run time; if there is none, getIdentifier gives
        // 0.
        int smallicon_id = context.getResources().getIdentifier("small", "drawable", context.getPackageName());

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context).setLargeIcon(mBitmap)
                        .setContentTitle(title)
                        .setContentText(description)
                        .setColor(0xFF008000)
                        .setSmallIcon(smallicon_id)
                        .setAutoCancel(true);

        Utility.logRC("sound:" + sound);

        if (sound) {
            Utility.logRC("def sound:" + defsound);
            // The default-sound flag picks the system notification sound over any custom file.
            if (defsound) {
                mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), AudioManager.STREAM_NOTIFICATION);
            } else {

                Utility.logRC("name of sound:" + "/not_" + mId + soundname);
                // The custom sound is read from the app's files directory as
                // "not_<id><soundname>", so id 5 with "bell.mp3" gives "not_5bell.mp3". If the
                // file is missing, the default sound is used.
                File file = new File(context.getFilesDir(), "/not_" + mId + soundname);
                if (file.exists()) {
                    Utility.logRC("available sound");
                    mBuilder.setSound(Uri.fromFile(new File(context.getFilesDir(), "not_" + mId + soundname).getAbsoluteFile()), AudioManager.STREAM_NOTIFICATION);

                } else {
                    Utility.logRC("not found sound");
                    mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), AudioManager.STREAM_NOTIFICATION);
                }

            }


        }
        if (lights) {
            // White light, on for 1000 ms and off for 1000 ms.
            mBuilder.setLights(Color.WHITE, 1000, 1000);
        }
        if (vibration) {
            // The first entry is the delay before vibrating, and the rest alternate on and off;
            // here every step lasts one second.
            mBuilder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});


        }

        Intent resultIntent = new Intent(context, MainPanelActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Every notification shares request code 0, so they all open MainPanelActivity through one
        // PendingIntent. SINGLE_TOP reuses the activity if it is already on top.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = mBuilder.build();

        // These assignments replace the defaults and flags the builder set, which is why
        // FLAG_AUTO_CANCEL is added again: tapping still dismisses the notification.
        if (lights) {
            notification.defaults = Notification.DEFAULT_LIGHTS;
            notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
        }

        // Posting with an id already on screen replaces that notification.
        mNotificationManager.notify(mId, notification);

    }

    /**
     * Plain variant with title, text and small icon only: no large icon, sound, lights or repeat
     * counter.
     */
    private void BuildNotification(String title, String description, int id) {

        int icon = AppStatic.getIdentifier(context, "small", "drawable");


        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context).setContentTitle(title)
                        .setSmallIcon(icon)

                        .setContentText(description)
                        .setAutoCancel(true);


        Intent resultIntent = new Intent(context, MainPanelActivity.class);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(id, mBuilder.build());

    }

    /**
     * Returns null if the asset cannot be opened; it relies on the context set by onReceive.
     */
    public Bitmap getBitmapFromAsset(String strName) {
        AssetManager assetManager = context.getAssets();
        Bitmap bitmap = null;
        try {
            InputStream istr = assetManager.open(strName);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (IOException e) {
        }
        return bitmap;
    }

    /**
     * Returns "0" when the key is absent, otherwise the stored string.
     */
    private String getDataFromSharedPrefs(Context fContext, String key) {
        String value = "0";

        SharedPreferences mPrefs = fContext.getSharedPreferences(shared_PrefName, Context.MODE_PRIVATE);

        if (mPrefs.contains(key)) {
            value = mPrefs.getString(key, "");

        }
        return value;

    }

    /**
     * commit writes to disk before it returns.
     */
    public void setAppDataToPrefs(Context mContext, String key, String value) {
        SharedPreferences mPrefs2 = mContext.getSharedPreferences(
                shared_PrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPrefs2.edit();
        mEditor.putString(key, value);
        mEditor.commit();
    }

    /**
     * Works out when the pending server-time notification is due, measured against the server
     * clock rather than the device clock. It then shows the notification or schedules the
     * remaining wait.
     */
    private void checkServerTime() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                long serverTimeStamp = 0;
                long c_newTime = 0;
                // The response is "#"-separated; the first part is used as epoch seconds only when
                // there are at least three parts. In every other case the device clock in seconds
                // is used.
                String timestamp = ConnectionHandler.getAppDataFrmUrl(timestampURL);
                try {
                    String[] timelogic;
                    String timedata = null;
                    if (timestamp != null && !timestamp.isEmpty()) {

                        timelogic = timestamp.split("#");

                        if (timelogic.length > 2) {
                            timedata = timelogic[0];
                        }
                    }

                    if (timedata != null) {
                        if (!timedata.isEmpty()) {
                            serverTimeStamp = Long.parseLong(timedata);
                        } else {
                            // The UTC zone does not change getTimeInMillis; this is plain epoch
                            // time divided down to seconds.
                            serverTimeStamp = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis() / 1000;
                        }
                    } else {
                        serverTimeStamp = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis() / 1000;
                    }


                    // Copies the year-to-second fields of the server time, read in UTC, into cal.
                    // localTime is then cal's millisecond value for those fields in cal's zone;
                    // the milliseconds cal already held are kept.
                    final Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("LocalTimeZone"));
                    Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    c.clear();
                    c.setTimeInMillis(serverTimeStamp * 1000L);
                    cal.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
                            c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));

                    // The payload has the layout built by setupNotification: fields 0 to 7 as in
                    // the game payload, then 8 the scheduling time, 9 the alarm time, 10 the
                    // expiry in epoch milliseconds and 11 the repeat flag. Fewer than 12 fields
                    // throws, and the outer catch skips the whole check.
                    int id = Integer.parseInt(tokens[0]);
                    String title = tokens[1];
                    String description = tokens[2];
                    boolean sound = Boolean.parseBoolean(tokens[3]);
                     boolean lights = Boolean.parseBoolean(tokens[4]);
                    boolean vibration = Boolean.parseBoolean(tokens[5]);
                    boolean defsound = Boolean.parseBoolean(tokens[6]);

                    String soundname = tokens[7];
                    String isrepeated = tokens[11];
                    long localTime = cal.getTimeInMillis();
                    long expire = Long.parseLong(tokens[10]);
                    long scheduletime = Long.parseLong(tokens[8]);
                    // This is the trigger time saved under the id; if it is missing or not a
                    // number, the parse throws and nothing is shown or scheduled.
                    long trigger = Long.parseLong(AppStatic.getAppNotificationDataFromPrefs(context, tokens[0]));

                    DateFormat dfm = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                    Date date = new Date();
                    date.setTime(trigger);

                    // Milliseconds from the server time to the trigger; zero or less means the
                    // notification is due now.
                    long c_newTime1 = trigger - localTime;
                    long curTime = System.currentTimeMillis();

                    if (c_newTime1 <= 0) {


                        // A due notification is shown only while the device clock is still before
                        // the expiry.
                        if (curTime < expire) {
                            // The notification work goes through the Handler, so it runs on the
                            // Handler's thread rather than this network thread.
                            handle.post(new Runnable() {

                                @Override
                                public void run() {

                                    try {

                                        if (!AppStatic.appForeground) {

                                            Bitmap mBitmap = getBitmapFromAsset(tokens[0] + ".png");

                                            // When the default sound is requested, an empty sound
                                            // name is passed.
                                            if (!Boolean.valueOf(tokens[6])) {
                                                BuildNotification(title, description, mBitmap, id, sound, lights, vibration, defsound, soundname);
                                            } else {
                                                BuildNotification(tokens[1], tokens[2], mBitmap, id, sound, lights, vibration, defsound, "");
                                            }

                                            // Saves the raw payload field under the id, as
                                            // onReceive does for game alarms.
                                            setAppDataToPrefs(context, tokens[0], value);

                                        } else {
                                            UnityPlayer.UnitySendMessage("Engine", "onNotificationResume", tokens[0]);
                                        }

                                    } catch (Exception e) {
                                    }
                                }

                            });
                        }

                    } else {
                        if (c_newTime1 <= 0) {
                            c_newTime1 = 0 - c_newTime1;
                        }

                        // Adds the remaining server-relative wait to the device clock, so an
                        // offset between the two clocks does not shift the alarm. For example,
                        // 60000 ms left gives an alarm 60 s from the device's now.
                        c_newTime = curTime + c_newTime1;

                        Utility.logRC("set new time: " + dfm.format(date));
                        setupNotification(title, description, curTime, c_newTime, expire, id, isrepeated.equals("1"), sound, lights, vibration, defsound, soundname);
                    }


                } catch (Exception e) {
                }


            }
        }).start();
    }


    /**
     * Builds a 12-field payload in the order checkServerTime reads it. The alarm is sent to the
     * "1" action, so when it fires the server time is checked again.
     */
    public void setupNotification(String title, String description, long currenttimestamp, long c_newTime, long expire, int id, boolean isrepeated, boolean sound, boolean lights, boolean vibration, boolean defsound, String soundname) {
        String value3 = "";

        // The two payloads differ only in the last field, "1" for repeating and "0" otherwise.
        if (isrepeated) {
            value3 = id+"=??="+title + "=??=" + description + "=??="
                    + sound + "=??=" + lights + "=??=" + vibration + "=??="
                    + defsound + "=??=" + soundname+ "=??=" + currenttimestamp + "=??=" + c_newTime + "=??=" + expire + "=??=1";

        } else {

            value3 = id + "=??=" + title + "=??=" + description + "=??="
                    + sound + "=??=" + lights + "=??=" + vibration + "=??="
                    + defsound + "=??=" + soundname + "=??=" + currenttimestamp + "=??=" + c_newTime + "=??=" + expire + "=??=0";
        }

        Intent intentAlarm = new Intent(context.getPackageName() + "_NOTIFYME_GAME_" + "1" + getDataFromSharedPrefs(context, "AppId")).putExtra("notifykey", value3);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 7 * id, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);


        DateFormat dfm = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        Date date = new Date();
        date.setTime(c_newTime);

        Utility.logRC("set now  time: "+dfm.format(date));

        // A repeating alarm uses the first wait as its interval: scheduling at 1000 for 61000
        // fires first at 61000 and then every 60000 ms.
        if (!isrepeated) {
            if (Build.VERSION.SDK_INT > 19) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, c_newTime, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, c_newTime, pendingIntent);
            }
        } else {

            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, c_newTime, c_newTime - currenttimestamp, pendingIntent);
        }
    }

    /**
     * For each id in a "#"-separated list, or a single id, reads the stored trigger time and the
     * payload stored under "<id>_value". It re-arms the server-time alarm only if the trigger is
     * still in the future; "3#7" handles ids 3 and 7.
     */
    private void resetServerNotification(String getkeys) {
        if (getkeys.contains("#")) {
            String[] key = getkeys.split("#");

            // This branch has no try, so a stored value that is not a number throws out to the
            // caller; the single-id branch catches it.
            for (String mkey : key) {
                String remain_notificationdata = AppStatic.getAppNotificationDataFromPrefs(context, mkey);
                String remain_notificationdata_notify = AppStatic.getAppNotificationDataFromPrefs(context, mkey + "_value");

                long timenow = System.currentTimeMillis();
                // An empty value means nothing is stored for that id, and the id is skipped.
                if (!remain_notificationdata.isEmpty()) {

                    if (timenow < Long.parseLong(remain_notificationdata)) {
                        Intent intentAlarm = (new Intent(context.getPackageName() + "_NOTIFYME_GAME_" + "1" + getDataFromSharedPrefs(context, "AppId"))).putExtra("notifykey", remain_notificationdata_notify);
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 7 * Integer.parseInt(mkey), intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
                        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        if (Build.VERSION.SDK_INT > 19) {
                            alarmManager.setExact(AlarmManager.RTC_WAKEUP, Long.parseLong(remain_notificationdata), pendingIntent);
                        } else {
                            alarmManager.set(AlarmManager.RTC_WAKEUP, Long.parseLong(remain_notificationdata), pendingIntent);

                        }
                    }
                }
            }
        } else {
            try {
                String remain_notificationdata = AppStatic.getAppNotificationDataFromPrefs(context, getkeys);
                String remain_notificationdata_notify = AppStatic.getAppNotificationDataFromPrefs(context, getkeys + "_value");

                long timenow = System.currentTimeMillis();
                if (!remain_notificationdata.isEmpty()) {

                    if (timenow < Long.parseLong(remain_notificationdata)) {
                        Intent intentAlarm = (new Intent(context.getPackageName() + "_NOTIFYME_GAME_" + "1" + getDataFromSharedPrefs(context, "AppId"))).putExtra("notifykey", remain_notificationdata_notify);
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 7 * Integer.parseInt(getkeys), intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
                        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        if (Build.VERSION.SDK_INT > 19) {
                            alarmManager.setExact(AlarmManager.RTC_WAKEUP, Long.parseLong(remain_notificationdata), pendingIntent);
                        } else {
                            alarmManager.set(AlarmManager.RTC_WAKEUP, Long.parseLong(remain_notificationdata), pendingIntent);

                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Re-arms a plain game alarm for the payload's id at the given epoch-millisecond time, but
     * only if that time is still ahead. It then records the payload under "<id>_value", the key
     * resetServerNotification reads.
     */
    private void TriggerOldAlarm(String notificationkey_value, String value) {

        try {

            String[] items1 = value.split("=\\?\\?=");

            int id = Integer.parseInt(items1[0]);

            Intent intentAlarm = new Intent(context.getPackageName() + "_NOTIFYME_GAME_" + getDataFromSharedPrefs(context, "AppId")).putExtra("notifykey", value);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 7 * id, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            long c_newTime2 = System.currentTimeMillis();

            if (c_newTime2 < Long.parseLong(notificationkey_value)) {
                if (Build.VERSION.SDK_INT > 19) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, Long.parseLong(notificationkey_value), pendingIntent);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, Long.parseLong(notificationkey_value), pendingIntent);

                }
                AppStatic.setAppNotificationDataToPrefs(context, (items1[0] + "_value"), value);
            }
        } catch (Exception e) {
        }
    }


}
