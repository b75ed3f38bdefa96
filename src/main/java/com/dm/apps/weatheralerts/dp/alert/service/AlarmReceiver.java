/*
 * Receives the broadcast that carries an Alarm inside a nested Bundle. If the alarm's record path
 * is "Active", it stores the alarm in AppConstants, posts a custom-layout weather notification
 * chosen by the ringtone type, and schedules the alarm's next firing. setReminderAlarm computes
 * the next matching weekday time with getTimeForNextAlarm, wraps the alarm back into an Intent to
 * this receiver, and hands a PendingIntent keyed by notificationId to ScheduleAlarm.
 * cancelReminderAlarm rebuilds a matching PendingIntent to remove it. The day walk depends on
 * Alarm's seven-key day array, with Sunday at position 0.
 */
package com.dm.apps.weatheralerts.dp.alert.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.dm.apps.weatheralerts.dp.R;
import com.dm.apps.weatheralerts.dp.alert.AppConstants;
import com.dm.apps.weatheralerts.dp.alert.model.Alarm;
import com.dm.apps.weatheralerts.dp.alert.model.ScheduleAlarm;
import com.dm.apps.weatheralerts.dp.alert.util.AlarmUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * A {@link BroadcastReceiver} that listens for alarm events to fire and shows weather alert notifications.
 */
public final class AlarmReceiver extends BroadcastReceiver {

    private RemoteViews mRemoteViews;
    /**
     * Keys shared by setReminderAlarm, which nests the alarm in a Bundle under these names, and
     * onReceive, which unwraps it with the same names.
     */
    public static final String BUNDLE_EXTRA = "bundle_extra";
    public static final String ALARM_KEY = "alarm_key";
    private Notification mNotification;
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;
    Context mContext;
    private static final String TAG = "AlarmReceiver";

    private static final String CHANNEL_ID =  "alarm_channel";
    Notification notification;
    private NotificationManager notifManager;

    /**
     * Every alert is posted under this one id, so a new alert replaces any alert from this
     * receiver that is still showing.
     */
    private static final int NOTIF_ID = 432156789;

    /**
     * Any exception in this method is caught and printed, so a bad or missing extra does not crash
     * the receiver. Alarms that are not marked Active are neither notified nor rescheduled here.
     */
    @Override public void onReceive(Context context, Intent intent) {
        try {
            Log.e(TAG, "Alarm Received");
            mContext = context;
            if (intent != null) {
                Bundle bundle = intent.getBundleExtra(BUNDLE_EXTRA);
                if (bundle != null) {
                    Alarm alarm = bundle.getParcelable(ALARM_KEY);
                    if (alarm == null) {
                        Log.e(TAG, "Alarm is null", new NullPointerException());
                    } else {
                        // Passed on as text and used as the notification channel id, so each alarm
                        // id gets its own channel.
                        int notifId = alarm.notificationId();

                        // Only an alert whose forecast matched ("Active") notifies.
                        if (alarm.getRecordPath().equals("Active")) {
                            // Stored in the shared static slot that ScheduleAlarm also fills when
                            // it builds the alarm preview intent.
                            AppConstants.notify_alarm = alarm;

                            createNotification(alarm.getLabel(), alarm.getSpeechText(), alarm.getRingtoneType(), String.valueOf(notifId), context);

                            // Called after posting: moves the alarm's time to its next matching
                            // day and registers it again, or cancels it when it is no longer
                            // active.
                            setReminderAlarm(mContext, alarm);
                        } // end if for checking enabled
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * card_title picks the icon. Temperature and Wind also show text in total_notify, the other
     * five listed types blank that field, and an unlisted type leaves the layout's defaults. A
     * null card_title throws at the first equals, which onReceive catches.
     */
    public void createNotification(String title, String text, String card_title, String id, Context context) {
        mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.custom_notification_small);

        mRemoteViews.setImageViewResource(R.id.notif_icon, R.mipmap.ic_launcher); // Notification large icon

        mRemoteViews.setTextViewText(R.id.notif_title, context.getResources().getString(R.string.app_name));
        mRemoteViews.setTextViewText(R.id.notif_content, "" + card_title);

        if (card_title.equals("Temperature")) {
            mRemoteViews.setImageViewResource(R.id.clean_now_btn, R.drawable.red_temp);
            mRemoteViews.setTextViewText(R.id.total_notify, "" + text);
        } else if (card_title.equals("Rain")) {
            mRemoteViews.setImageViewResource(R.id.clean_now_btn, R.drawable.rain_icn);
            mRemoteViews.setTextViewText(R.id.total_notify, "");
        } else if (card_title.equals("Wind")) {
            mRemoteViews.setImageViewResource(R.id.clean_now_btn, R.drawable.wind_icn_not);
            mRemoteViews.setTextViewText(R.id.total_notify, "" + text);
        } else if (card_title.equals("Fog")) {
            mRemoteViews.setImageViewResource(R.id.clean_now_btn, R.drawable.fog_icn);
            mRemoteViews.setTextViewText(R.id.total_notify, "");
        } else if (card_title.equals("Snow")) {
            mRemoteViews.setImageViewResource(R.id.clean_now_btn, R.drawable.snow_icn);
            mRemoteViews.setTextViewText(R.id.total_notify, "");
        } else if (card_title.equals("Air Pressure")) {
            mRemoteViews.setImageViewResource(R.id.clean_now_btn, R.drawable.air_pressure_icn);
            mRemoteViews.setTextViewText(R.id.total_notify, "");
        } else if (card_title.equals("Humidity")) {
            mRemoteViews.setImageViewResource(R.id.clean_now_btn, R.drawable.humidity_icn_not);
            mRemoteViews.setTextViewText(R.id.total_notify, "");
        }

        String message =  ("" + text);
        // Looked up once and then cached on this receiver instance.
        if (notifManager == null) {
            notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A channel is created only the first time for a given id; later calls keep the
            // original name and description even when the title or text differ.
            if (notifManager.getNotificationChannel(id) == null) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notificationChannel = new NotificationChannel(id, title, importance);
                notificationChannel.setDescription(message);
                notificationChannel.enableVibration(true);
                notificationChannel.setLightColor(context.getColor(R.color.colorPrimaryDark));
                // Pattern values alternate wait and vibrate durations in milliseconds: wait 100,
                // then vibrate 200.
                notificationChannel.setVibrationPattern(new long[]{100, 200});
                notifManager.createNotificationChannel(notificationChannel);
            }
        }

        mBuilder = new NotificationCompat.Builder(context, id)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContent(mRemoteViews)
                .setAutoCancel(true)
                .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

        notification = mBuilder.build();
        // Replaces every flag that build set with auto-cancel alone.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        notifManager.notify(NOTIF_ID, notification);
    }

    /**
     * On API 26 and later, builds a silent, high-importance channel under CHANNEL_ID that vibrates
     * and requests to bypass Do Not Disturb; it returns early when no NotificationManager is
     * available.
     */
    private static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager == null) {
                return;
            }

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();
            String channelName = context.getString(R.string.channel_name);
            if (notificationManager.getNotificationChannel(channelName) == null) {
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[] { 1000, 500, 1000, 500, 1000, 500 });
                notificationChannel.setSound(null, null);
                notificationChannel.setBypassDnd(true);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    /**
     * Sets a reminder FROM THE ALARM MANAGER, which will execute code in the AlarmReceiver class (onReceive) when it fires
     * according to the time of the alarm
     */
    public static void setReminderAlarm(Context context, Alarm alarm) {
        // An inactive alarm is cancelled rather than scheduled and keeps its stored time.
        if (!AlarmUtils.isAlarmActive(alarm)) {
            cancelReminderAlarm(context, alarm);
            return;
        }
        // Writes the next firing time back into the caller's Alarm object, so alarms passed in
        // through setReminderAlarms see the new time too.
        long time = getTimeForNextAlarm(alarm).getTimeInMillis();
        alarm.setTime(time);
        Intent intentAlarm = new Intent(context, AlarmReceiver.class);

        Bundle extras = new Bundle();
        // Wrapped after setTime, so the copy delivered to onReceive carries the new time and can
        // be rescheduled from it.
        extras.putParcelable(ALARM_KEY, alarm);
        intentAlarm.putExtra(BUNDLE_EXTRA, extras);


        // A disabled alarm still had its time moved forward above, but it is neither scheduled nor
        // cancelled here.
        if (alarm.isEnabled()) {
            PendingIntent pendingIntent;
            // Uses the same request code and target as cancelReminderAlarm, so a cancel finds this
            // PendingIntent. Extras do not take part in that match; FLAG_UPDATE_CURRENT puts the new
            // ones into an existing PendingIntent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                pendingIntent = PendingIntent.getBroadcast(context, alarm.notificationId(), intentAlarm, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            }else{
                pendingIntent = PendingIntent.getBroadcast(context, alarm.notificationId(), intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // 12-hour clock with an AM/PM marker; used only for the log line.
            SimpleDateFormat sdf_date = new SimpleDateFormat("dd MM yyyy hh:mm:ss a", Locale.getDefault());
            String dateTime = sdf_date.format(alarm.getTime());
            Log.e("Service Time:", dateTime);

            // Schedule the notification...
            ScheduleAlarm.with(context).schedule(alarm, pendingIntent);
        }
    }

    /**
     * Schedules each alarm in list order through setReminderAlarm; an empty list does nothing.
     */
    public static void setReminderAlarms(Context ctx, List<Alarm> alarms) {
        for (Alarm alarm : alarms) {
            setReminderAlarm(ctx, alarm);
        }
    }

    /**
     * Keeps the alarm's time of day and walks forward from its stored date, one day per step,
     * until a step lands on an enabled day that is also in the future. startingIndex stays fixed
     * while i counts the offset. For example, a past Friday time with only Saturday enabled: i=0
     * reads index 5 (Fri, false), so add a day; i=1 reads index 6 (Sat) and it matches. The walk
     * goes on past a week for an older stored time; setReminderAlarm calls this only for an alarm
     * that isAlarmActive accepts, which has at least one day.
     */
    private static Calendar getTimeForNextAlarm(Alarm alarm) {
        Calendar cal = Calendar.getInstance();
        // Starting from the stored time keeps the hour and minute, and adding DATE later moves the
        // calendar day while keeping the wall-clock time.
        cal.setTimeInMillis(alarm.getTime());
        // Read once, so every step of the walk compares against the same instant.
        long nowMillis = System.currentTimeMillis();

        // Determine which day of the week to set the alarm, and set the alarm accordingly.
        int startingIndex = getStartIndexFromTime(cal);
        SparseBooleanArray daysSet = alarm.getDays();
        int i = 0;
        boolean found;
        do {
            // % 7 keeps the position within 0..6 as i grows past a week; the position counts from
            // Sunday, matching Alarm's sorted day keys.
            found = daysSet.valueAt((i + startingIndex) % 7)
                    && cal.getTimeInMillis() > nowMillis;

            if (!found) {
                // Add a day and try again.
                cal.add(Calendar.DATE, 1);
                i++;
            }
        } while (!found);

        return cal;
    }

    /**
     * Uses the same AlarmReceiver target and notificationId request code as setReminderAlarm, so
     * the PendingIntent it builds matches that one and AlarmManager.cancel removes the pending
     * alarm.
     */
    public static void cancelReminderAlarm(Context context, Alarm alarm) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            pendingIntent = PendingIntent.getBroadcast(context, alarm.notificationId(), intent, PendingIntent.FLAG_MUTABLE);
        }else{
            pendingIntent = PendingIntent.getBroadcast(context, alarm.notificationId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Converts Calendar.DAY_OF_WEEK (SUNDAY=1 to SATURDAY=7) to a 0..6 position, in effect
     * DAY_OF_WEEK minus one. Example: FRIDAY (6) returns 5, the position of key FRI in the day
     * array.
     */
    private static int getStartIndexFromTime(Calendar calendar) {
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        switch (day) {
            case Calendar.MONDAY:
                return 1;
            case Calendar.TUESDAY:
                return 2;
            case Calendar.WEDNESDAY:
                return 3;
            case Calendar.THURSDAY:
                return 4;
            case Calendar.FRIDAY:
                return 5;
            case Calendar.SATURDAY:
                return 6;
            case Calendar.SUNDAY:
            default:
                return 0;
        }
    }
}
