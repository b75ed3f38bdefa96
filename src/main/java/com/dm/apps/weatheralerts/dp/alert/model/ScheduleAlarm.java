package com.dm.apps.weatheralerts.dp.alert.model;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dm.apps.weatheralerts.dp.StartActivity;
import com.dm.apps.weatheralerts.dp.alert.AppConstants;

/**
 * Allows scheduling an alarm depending on what android OS is currently running.
 */
public class ScheduleAlarm {

  private final AlarmManager am;
  private final Context ctx;

  public ScheduleAlarm(AlarmManager alarmManager, Context context) {
    am = alarmManager;
    ctx = context;
  }

  /**
   * Throws IllegalStateException when the system returns no AlarmManager.
   */
  public static ScheduleAlarm with(Context ctx)  {
    AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
    if (am == null) {
      throw new IllegalStateException("AlarmManager is null");
    }

    return new ScheduleAlarm(am, ctx);
  }

  /**
   * Schedules an alarm using the most precise mechanism possible for this android device.
   */
  public void schedule(Alarm alarm, PendingIntent pi) {
    // API 22 and up uses setAlarmClock with a show intent. API 20–21 uses setExact. Older releases
    // use set with RTC_WAKEUP.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
      PendingIntent infoPending = launchAlarmLandingPage(ctx, alarm);
      am.setAlarmClock(new AlarmManager.AlarmClockInfo(alarm.getTime(), infoPending), pi);
    } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
      am.setExact(AlarmManager.RTC_WAKEUP, alarm.getTime(), pi);
    } else {
      am.set(AlarmManager.RTC_WAKEUP, alarm.getTime(), pi);
    }
  }

  /**
   * Also stores the alarm in AppConstants.notify_alarm as a side effect. The request code is the
   * alarm's notificationId, so each alarm id gets its own activity PendingIntent.
   */
  private PendingIntent launchAlarmLandingPage(Context ctx, Alarm notify_alarm) {

    // Set the notification so that the definition of this variable can be called when user select to show the alarm preview screen...
    AppConstants.notify_alarm = notify_alarm;

    Intent alarmPreviewActivity = new Intent(ctx, StartActivity.class);
    alarmPreviewActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    int flags = PendingIntent.FLAG_UPDATE_CURRENT;
    // On API 31 and later FLAG_MUTABLE is passed to getActivity instead.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      flags = PendingIntent.FLAG_MUTABLE;
    }
    return PendingIntent.getActivity(ctx, notify_alarm.notificationId(), alarmPreviewActivity, flags);
  }
}
