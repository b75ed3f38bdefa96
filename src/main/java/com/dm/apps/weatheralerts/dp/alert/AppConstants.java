/*
 * Holds shared mutable state for the alarm screens, the fallback values that
 * StoredPreferencesValue returns for unset settings, and two helpers that apply slide transitions
 * to an activity.
 */
package com.dm.apps.weatheralerts.dp.alert;

import android.app.Activity;

import com.dm.apps.weatheralerts.dp.R;
import com.dm.apps.weatheralerts.dp.alert.model.Alarm;

public class AppConstants {


    public static String ADD_ALARM_CALL = "ADD_ALARM";
    public static String EDIT_ALARM_CALL = "EDIT_ALARM";
    /**
     * AlarmListActivity sets this field and editable_Alarm together before opening the editor.
     * Both are static, so the values persist across screens until they are set again.
     */
    public static String alarm_activity = ADD_ALARM_CALL;
    public static Alarm editable_Alarm = new Alarm();
    public static String DEVICE_ALARM = "Device Alarm";
    public static Alarm notify_alarm=null;

    /**
     * Positions and values are paired defaults. Snooze falls back to position 0 and 5,
     * silent-after to position 4 and 5, and volume to 4.
     */
    public static final int DEFAULT_DATE_FORMAT_POSITION = 0;
    public static final int DEFAULT_SNOOZE_INTERVAL_POSITION = 0;
    public static final int DEFAULT_SILENT_AFTER_POSITION = 4;

    public static final int DEFAULT_SNOOZE_INTERVAL_VALUE = 5;
    public static final int DEFAULT_SILENT_AFTER_VALUE = 5;
    public static final int DEFAULT_ALARM_VOLUME_VALUE = 4;

    public static void overridePendingTransitionEnter(Activity mctx) {
        mctx.overridePendingTransition(R.anim.activity_slide_from_right, R.anim.activity_slide_to_left);
    }


    public static void overridePendingTransitionExit(Activity mctx) {
        mctx.overridePendingTransition(R.anim.activity_slide_from_left, R.anim.activity_slide_to_right);
    }
}
