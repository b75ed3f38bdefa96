/*
 * Reschedules every stored alarm. launchLoadAlarmsService enqueues an empty Intent under JOB_ID,
 * and when the framework creates the service, onCreate opens the database, reads all alarms and
 * passes them to AlarmReceiver.setReminderAlarms. onHandleWork only logs, and only when the Intent
 * has an action; the launch Intent has none, so the rescheduling happens in onCreate.
 */
package com.dm.apps.weatheralerts.dp.alert.service;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.dm.apps.weatheralerts.dp.alert.data.DatabaseHelper;
import com.dm.apps.weatheralerts.dp.alert.model.Alarm;

import java.util.List;

/**
 * {@link JobIntentService} that loads the saved alarms from the database and schedules them again.
 */
public final class LoadAlarmsService extends JobIntentService {

  /**
   * JobIntentService expects every enqueueWork call for this class to use this same job id.
   */
  public static final int JOB_ID = 1000;
  private static final String TAG = "LoadAlarmsService";
  DatabaseHelper db_helper;

  @Override public void onCreate() {
    super.onCreate();
    db_helper = new DatabaseHelper(this);
    // The database is opened before getAlarms reads from it.
    db_helper.openToWrite();
    List<Alarm> alarms = db_helper.getAlarms();
    Log.e(TAG, "Total Alarms : " + alarms.size());
    AlarmReceiver.setReminderAlarms(this, alarms);
  }

  /** Convenience method for enqueuing work in to this service. */
  public static void launchLoadAlarmsService(Context context) {
    Intent intent = new Intent();
    enqueueWork(context, intent);
  }

  @Override public void onTaskRemoved(Intent rootIntent) {
    super.onTaskRemoved(rootIntent);
    Log.e(TAG,"Alarm Service onTaskRemoved Called...");
    // Enqueues the reload again after the app's task is removed; the reload itself runs in
    // onCreate.
    LoadAlarmsService.launchLoadAlarmsService(this);
  }

  @Override
  public void onDestroy() {
    Log.e(TAG,"Alarm Service destroyed...");
    stopSelf();
    super.onDestroy();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    return super.onStartCommand(intent, flags, startId);
  }

  /** Convenience method for enqueuing work in to this service. */
  public static void enqueueWork(Context context, Intent intent) {
    enqueueWork(context, LoadAlarmsService.class, JOB_ID, intent);
  }

  @Override protected void onHandleWork(Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();
      if (action != null) {
        Log.e(TAG, "Handle Alarms : Success!");
      }
    }
  }

  @Override public IBinder onBind(Intent intent) {
    return super.onBind(intent);
  }
}
