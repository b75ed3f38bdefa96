/*
 * Static helpers for alerts. They format times with fixed English patterns, decide whether an
 * Alarm is active from its stored status and its repeat days, and ask for the exact-alarm and
 * notification permissions the running API level needs.
 */
package com.dm.apps.weatheralerts.dp.alert.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.SparseBooleanArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dm.apps.weatheralerts.dp.alert.model.Alarm;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class AlarmUtils {

    public static final int NOTIFICATION_PERMISSION_REQUEST_CODE = 5470;

    private AlarmUtils() {
    }

    /**
     * 12-hour time of day, e.g. "09:30 PM".
     */
    public static String getReadableTime(long time) {
        // Locale.ENGLISH keeps the AM/PM marker and the digits the same whatever the device
        // language is; the time zone is still the device's.
        return new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(time);
    }

    /**
     * 24-hour time of day, "HH:mm", as check_time_condition parses it.
     */
    public static String getReadableTime24(long time) {
        return new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(time);
    }

    /**
     * English full day name, e.g. "Monday", as setDefaultDay matches it.
     */
    public static String getReadableDay(long time) {
        return new SimpleDateFormat("EEEE", Locale.ENGLISH).format(time);
    }

    /**
     * An alert is active when its forecast matched ("Active") and it repeats on at least one day;
     * whether the user switched it on is checked apart from this.
     */
    public static boolean isAlarmActive(Alarm alarm) {
        // The status text is compared case-sensitively, so "active" counts as inactive. Calling
        // equals on the constant makes a null status give false.
        if (!"Active".equals(alarm.getRecordPath())) {
            return false;
        }
        SparseBooleanArray days = alarm.getDays();
        // Walks the stored entries, so a day stored as false does not count, and an empty array
        // gives false.
        for (int i = 0; i < days.size(); i++) {
            if (days.valueAt(i)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks for what an alert needs on this API level: exact alarms (API 31+) and posting
     * notifications (API 33+).
     */
    public static void checkAlarmPermissions(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            // Only the settings screen is opened and the method returns at once, so the caller has
            // to check again later to learn the outcome.
            if (!alarmManager.canScheduleExactAlarms()) {
                activity.startActivity(new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                        Uri.parse("package:" + activity.getPackageName())));
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives in the activity's onRequestPermissionsResult with request code
            // 5470.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    NOTIFICATION_PERMISSION_REQUEST_CODE);
        }
    }
}
