/*
 * Thin wrappers that read and set a TimePicker's hour and minute. setTimePickerTime converts epoch
 * milliseconds to the local hour and minute with Calendar, dropping the date and the seconds.
 */
package com.dm.apps.weatheralerts.dp.alert.util;

import android.widget.TimePicker;

import java.util.Calendar;

public final class ViewUtils {

    private ViewUtils() {
    }

    public static int getTimePickerHour(TimePicker picker) {
        return picker.getHour();
    }

    public static int getTimePickerMinute(TimePicker picker) {
        return picker.getMinute();
    }

    /**
     * Shows the time of day of the given epoch time.
     */
    public static void setTimePickerTime(TimePicker picker, long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // HOUR_OF_DAY gives 0 to 23, the range setHour expects, so 21:30 sets hour 21 and minute
        // 30.
        picker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        picker.setMinute(calendar.get(Calendar.MINUTE));
    }
}
