/*
 * Reads and writes app settings in the default SharedPreferences for a given Context. Each setting
 * has a key constant and a getter/setter pair. Each setter writes one value and calls commit, and
 * each getter returns a default when the key is missing. Date format, snooze interval and
 * silent-after are each stored twice, as a value and as a list position, under separate keys, and
 * nothing here keeps the two in step.
 */
package com.dm.apps.weatheralerts.dp.alert;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dm.apps.weatheralerts.dp.R;

public class StoredPreferencesValue {


    public static void setAlertPermission(Context mContext, boolean type) {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(INFO_BACKGROUND_PERMISSIONS, type);
        // commit writes synchronously on the calling thread; its boolean result is ignored here,
        // as in every setter below.
        editor.commit();
    }

    public static boolean getAlertPermission(Context mContext) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Returns false until setAlertPermission has stored a value.
        return sharedPref.getBoolean(INFO_BACKGROUND_PERMISSIONS, false);
    }



    /**
     * Used in the methods above before this declaration, which is legal because it is a static
     * constant read inside method bodies.
     */
    public static final String INFO_BACKGROUND_PERMISSIONS  = "info_background_permission";
    /**
     * Stored preferences keys
     */
    public static final String IS_24_HOUR_KEY = "is_24_hour";
    public static final String DATE_FORMAT_KEY = "date_format";
    public static final String DATE_FORMAT_POSITION_KEY = "date_format_position";
    public static final String SILENT_AFTER_KEY = "silent_after";
    public static final String SILENT_AFTER_POSITION_KEY = "silent_after_position";
    public static final String SNOOZE_INTERVAL_POSITION_KEY = "snooze_interval_position";
    /**
     * Values are stored under these exact strings, so changing any of them leaves previously saved
     * values unread under the old key.
     */
    public static final String RINGTONE_FORMAT_KEY = "rington_type_formate";
    public static final String SNOOZE_INTERVAL_KEY = "snooze_interval";
    public static final String ALARM_VOLUME_KEY = "alarm_volume_key";
    public static final String IS_VIBRATE_KEY = "is_vibrate";

    public static final String IS_SNOOZE_KEY = "is_snooze";


    public static void setIs24Hour(Context mContext, boolean _24hours) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(IS_24_HOUR_KEY, _24hours);
        editor.commit();
    }

    public static boolean getIs24Hour(Context mContext) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Returns true when unset, so the 24-hour setting defaults to on.
        return sharedPrefs.getBoolean(IS_24_HOUR_KEY, true);
    }

    public static void setDateFormat(Context mContext, String dateFormat) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(DATE_FORMAT_KEY, dateFormat);
        editor.commit();
    }

    public static String getDateFormat(Context mContext) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The fallback comes from a string resource rather than AppConstants, so it follows the
        // app's resources.
        return sharedPrefs.getString(DATE_FORMAT_KEY, mContext.getResources().getString(R.string.pref_date_format_default_value));
    }

    public static int getDateFormatPosition(Context mContext) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Returns 0 when unset, via AppConstants.DEFAULT_DATE_FORMAT_POSITION.
        return sharedPrefs.getInt(DATE_FORMAT_POSITION_KEY, AppConstants.DEFAULT_DATE_FORMAT_POSITION);
    }

    public static void setDateFormatPosition(Context mContext, int position) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(DATE_FORMAT_POSITION_KEY, position);
        editor.commit();
    }

    public static void setIsVibrate(Context mContext, boolean isVibrate) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(IS_VIBRATE_KEY, isVibrate);
        editor.commit();
    }

    public static boolean getIsVibrate(Context mContext) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Returns true when unset.
        return sharedPrefs.getBoolean(IS_VIBRATE_KEY, true);
    }

 public static void setIsSnoozeButton(Context mContext, boolean isSnooze) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(IS_SNOOZE_KEY, isSnooze);
        editor.commit();
    }

    public static boolean getIsSnoozeButton(Context mContext) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Returns true when unset, like the vibrate setting.
        return sharedPrefs.getBoolean(IS_SNOOZE_KEY, true);
    }

    public static int getSnoozeInterval(Context mContext) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Returns 5 when unset, via AppConstants.DEFAULT_SNOOZE_INTERVAL_VALUE.
        return sharedPrefs.getInt(SNOOZE_INTERVAL_KEY, AppConstants.DEFAULT_SNOOZE_INTERVAL_VALUE);
    }

    public static void setSnoozeInterval(Context mContext, int snoozeInterval) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(SNOOZE_INTERVAL_KEY, snoozeInterval);
        editor.commit();
    }

    public static int getSnoozeIntervalPosition(Context mContext) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Returns 0 when unset; this position is stored separately from the interval value above.
        return sharedPrefs.getInt(SNOOZE_INTERVAL_POSITION_KEY, AppConstants.DEFAULT_SNOOZE_INTERVAL_POSITION);
    }

    public static void setSnoozeIntervalPosition(Context mContext, int position) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(SNOOZE_INTERVAL_POSITION_KEY, position);
        editor.commit();
    }

    public static int getSilentAfterInterval(Context mContext) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Returns 5 when unset.
        return sharedPrefs.getInt(SILENT_AFTER_KEY, AppConstants.DEFAULT_SILENT_AFTER_VALUE);
    }

    public static void setSilentAfterInterval(Context mContext, int silentAfter) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(SILENT_AFTER_KEY, silentAfter);
        editor.commit();
    }

    public static int getSilentAfterPosition(Context mContext) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Returns 4 when unset; this position is stored separately from the silent-after value.
        return sharedPrefs.getInt(SILENT_AFTER_POSITION_KEY, AppConstants.DEFAULT_SILENT_AFTER_POSITION);
    }

    public static void setSilentAfterPosition(Context mContext, int position) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(SILENT_AFTER_POSITION_KEY, position);
        editor.commit();
    }

    public static int getAlarmVolumeValue(Context mContext) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Returns 4 when unset, via AppConstants.DEFAULT_ALARM_VOLUME_VALUE.
        return sharedPrefs.getInt(ALARM_VOLUME_KEY, AppConstants.DEFAULT_ALARM_VOLUME_VALUE);
    }

    public static void setAlarmVolumeValue(Context mContext, int volume) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(ALARM_VOLUME_KEY, volume);
        // Stores the volume as given, with no range check here.
        editor.commit();
    }

}
