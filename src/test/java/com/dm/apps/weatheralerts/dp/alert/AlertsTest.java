/*
 * Robolectric tests of the alerts list and the add and edit screen. Each runs after a real load of
 * Testville's forecast, so AppHelper.weatherList holds the 40 entries an alert is matched against.
 * The static AppConstants.alarm_activity picks add or edit mode and must be set before a screen is
 * built. Results are read from DatabaseHelper, the AlarmManager shadow and the views, with an
 * alert's status in getRecordPath, its threshold text in getSpeechText and its hour range in
 * getRingtonePath.
 */
package com.dm.apps.weatheralerts.dp.alert;

import static com.dm.apps.weatheralerts.dp.TestSupport.row;
import static com.dm.apps.weatheralerts.dp.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.dm.apps.weatheralerts.dp.AppHelper;
import com.dm.apps.weatheralerts.dp.EUGeneralHelper;
import com.dm.apps.weatheralerts.dp.R;
import com.dm.apps.weatheralerts.dp.WeatherActivity;
import com.dm.apps.weatheralerts.dp.alert.data.DatabaseHelper;
import com.dm.apps.weatheralerts.dp.alert.model.Alarm;
import com.dm.apps.weatheralerts.dp.alert.service.AlarmReceiver;
import com.dm.apps.weatheralerts.dp.alert.util.AlarmUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import weatherstub.WeatherServer;

/** The alerts list, and adding, editing and deleting an alert, on a forecast loaded as the app loads it. */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

    private WeatherServer server;
    private Application app;
    private DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Overlay permission is granted up front so the list screen opens without its prompt; one
        // test turns it off to see the prompt.
        ShadowSettings.setCanDrawOverlays(true);
        db = new DatabaseHelper(app);
        db.openToWrite();
        // a city at 15 degrees all day, with the wind at 4
        Path cities = Files.createTempFile("cities", ".csv");
        Files.writeString(cities, "Testville,TS,10.0,0.0,15,0,1010,50,4,10000,clear sky,01d\n");
        server = new WeatherServer(0, cities).start();
        EUGeneralHelper.weather_api_url = "http://127.0.0.1:" + server.port() + "/data/2.5/forecast";
        EUGeneralHelper.is_come_from_start = false;
        AppHelper.weatherList = new ArrayList<>();
        // The weather screen is opened only to load Testville; the wait below makes sure every
        // entry is in before any alert is saved.
        Robolectric.buildActivity(WeatherActivity.class, new Intent(app, WeatherActivity.class)
                .putExtra("fromlist", "list").putExtra("Title", "Testville")).setup();
        waitUntil(() -> AppHelper.weatherList.size() == 40);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private AddEditAlarmActivity openAdd() {
        // The screen reads this static mode when it is created, so it is set before the build.
        AppConstants.alarm_activity = AppConstants.ADD_ALARM_CALL;
        return Robolectric.buildActivity(AddEditAlarmActivity.class).setup().get();
    }

    private static TextView today(AddEditAlarmActivity screen) {
        int[] ids = {R.id.edit_check_sun_day, R.id.edit_check_mon_day, R.id.edit_check_tue_day, R.id.edit_check_wed_day,
                R.id.edit_check_thu_day, R.id.edit_check_fri_day, R.id.edit_check_sat_day};
        // The ids start at Sunday, and DAY_OF_WEEK is 1 for Sunday, so subtracting 1 gives the
        // index: Monday, 2, picks the mon view.
        return screen.findViewById(ids[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1]);
    }

    private Alarm stored(String label) {
        // Reads the table again on each call, so it reflects later edits; returns null when no
        // alert has the label.
        for (Alarm alarm : db.getAlarms()) {
            if (label.equals(alarm.getLabel())) {
                return alarm;
            }
        }
        return null;
    }

    private ShadowAlarmManager alarmManager() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    @Test
    public void addRefusesEmptyLabelAndNoDayThenSchedulesAtTheFirstMatchingEntry() {
        AddEditAlarmActivity screen = openAdd();
        screen.findViewById(R.id.txt_save).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bubble_label).getVisibility());
        // The one row is the blank alert the add screen inserted on opening; the refused save
        // wrote nothing.
        assertEquals(1, db.getAlarms().size());
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.edit_txt_label)).setText("Warm");
        // Today starts checked, so this tap clears it and the save below is refused for having no
        // day.
        today(screen).performClick();
        screen.findViewById(R.id.txt_save).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bubble_days).getVisibility());
        assertFalse(screen.isFinishing());

        // Today is checked again, and the bar is moved to 10 with More selected by default. That
        // gives More than 10, which the 15-degree forecast meets.
        today(screen).performClick();
        ((SeekBar) screen.findViewById(R.id.seek_prg)).setProgress(10);
        screen.findViewById(R.id.txt_save).performClick();
        assertTrue(screen.isFinishing());

        Alarm alarm = stored("Warm");
        assertEquals("Active", alarm.getRecordPath());
        assertEquals("Temperature", alarm.getRingtoneType());
        assertEquals("More than 10", alarm.getSpeechText());
        assertEquals("10:00/22:00", alarm.getRingtonePath());
        assertTrue(alarm.getDay(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)));
        AlarmManager.AlarmClockInfo next = app.getSystemService(AlarmManager.class).getNextAlarmClock();
        // The alert is set for its stored time, which is ahead of now and strictly inside the
        // 10:00 to 22:00 range, compared as text.
        assertEquals(alarm.getTime(), next.getTriggerTime());
        assertTrue(alarm.getTime() > System.currentTimeMillis());
        String hour = AlarmUtils.getReadableTime24(alarm.getTime());
        assertTrue(hour, hour.compareTo("10:00") > 0 && hour.compareTo("22:00") < 0);
    }

    @Test
    public void addWithNoMatchingEntryIsStoredDeactivatedAndUnsavedAddIsRemoved() {
        AddEditAlarmActivity screen = openAdd();
        ((EditText) screen.findViewById(R.id.edit_txt_label)).setText("Freezing");
        ((SeekBar) screen.findViewById(R.id.seek_prg)).setProgress(5);
        // the stored text names the bar's number whichever choice was checked when it moved
        screen.findViewById(R.id.less_radio_button).performClick();
        screen.findViewById(R.id.txt_save).performClick();
        Alarm alarm = stored("Freezing");
        // No forecast entry is below 5, so the alert is stored DeActive with time 0 and nothing is
        // scheduled.
        assertEquals("DeActive", alarm.getRecordPath());
        assertEquals("Less than 5", alarm.getSpeechText());
        assertEquals(0, alarm.getTime());
        assertTrue(alarmManager().getScheduledAlarms().isEmpty());

        // Opening add inserts a blank row, giving two; leaving with back removes it again.
        AddEditAlarmActivity unsaved = openAdd();
        assertEquals(2, db.getAlarms().size());
        unsaved.onBackPressed();
        assertEquals(1, db.getAlarms().size());
    }

    @Test
    public void addWithARangeAcrossMidnightMatchesANightEntry() {
        AddEditAlarmActivity screen = openAdd();
        ((EditText) screen.findViewById(R.id.edit_txt_label)).setText("Night");
        ((SeekBar) screen.findViewById(R.id.seek_prg)).setProgress(10);
        ((TextView) screen.findViewById(R.id.start_time_custom)).setText("22:00");
        ((TextView) screen.findViewById(R.id.end_time_custom)).setText("06:00");
        screen.findViewById(R.id.txt_save).performClick();
        Alarm alarm = stored("Night");
        assertEquals("Active", alarm.getRecordPath());
        String hour = AlarmUtils.getReadableTime24(alarm.getTime());
        assertTrue(hour, hour.compareTo("22:00") > 0 || hour.compareTo("06:00") < 0);
    }

    @Test
    public void rangePickerHandsBackStartAndEnd() {
        AddEditAlarmActivity screen = openAdd();
        screen.findViewById(R.id.time_duration_picker).performClick();
        // Idling lets the fragment transaction commit; the picker is then found under the empty
        // tag it was shown with.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) screen.getFragmentManager().findFragmentByTag("");
        List<TimePicker> pickers = new ArrayList<>();
        // Pickers are gathered in view order: the first sets the start, the second the end.
        collect((ViewGroup) picker.getDialog().getWindow().getDecorView(), pickers);
        pickers.get(0).setHour(8);
        pickers.get(0).setMinute(5);
        pickers.get(1).setHour(20);
        pickers.get(1).setMinute(30);
        ((android.app.AlertDialog) picker.getDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Times are written as hour:minute without zero padding, so hour 8 minute 5 shows as 8:5.
        assertEquals("8:5", ((TextView) screen.findViewById(R.id.start_time_custom)).getText().toString());
        assertEquals("20:30", ((TextView) screen.findViewById(R.id.end_time_custom)).getText().toString());
    }

    private static void collect(ViewGroup group, List<TimePicker> pickers) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TimePicker) {
                pickers.add((TimePicker) child);
            } else if (child instanceof ViewGroup) {
                collect((ViewGroup) child, pickers);
            }
        }
    }

    @Test
    public void listShowsAlertsTogglesOpensAddsAndPurgesBlankRows() {
        AddEditAlarmActivity add = openAdd();
        ((EditText) add.findViewById(R.id.edit_txt_label)).setText("Warm");
        ((SeekBar) add.findViewById(R.id.seek_prg)).setProgress(10);
        add.findViewById(R.id.txt_save).performClick();
        db.addAlarm(); // a blank row, as an add screen that was killed leaves it

        AlarmListActivity list = Robolectric.buildActivity(AlarmListActivity.class).setup().get();
        // Opening the list deletes the blank row, leaving only Warm.
        assertEquals(1, db.getAlarms().size());
        RecyclerView rows = list.findViewById(R.id.alarm_list_recycleview);
        View row = row(rows, 0);
        assertTrue(((TextView) row.findViewById(R.id.ar_label)).getText().toString().startsWith("Warm,"));
        // The row shows the threshold text in ar_time, the range with its slash turned into "to",
        // and each chosen day's short name followed by two spaces.
        assertEquals("More than 10", ((TextView) row.findViewById(R.id.ar_time)).getText().toString());
        assertEquals("10:00 to 22:00", ((TextView) row.findViewById(R.id.condition_txt)).getText().toString());
        assertEquals("Temperature", ((TextView) row.findViewById(R.id.type_ta)).getText().toString());
        String day = app.getResources().getStringArray(R.array.days_abbreviated)[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
        assertEquals(day + "  ", ((TextView) row.findViewById(R.id.ar_days)).getText().toString());

        // Switching off stores the alert as disabled and cancels its alarm; switching on stores it
        // as enabled and schedules it again.
        row.findViewById(R.id.edit_switch_is_enable).performClick();
        assertFalse(stored("Warm").isEnabled());
        assertTrue(alarmManager().getScheduledAlarms().isEmpty());
        row.findViewById(R.id.edit_switch_is_enable).performClick();
        assertTrue(stored("Warm").isEnabled());
        assertEquals(1, alarmManager().getScheduledAlarms().size());

        // Tapping the row sets the static mode to edit and passes the Alarm as a parcelable extra.
        row.findViewById(R.id.rel_row_item_content).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(AppConstants.EDIT_ALARM_CALL, AppConstants.alarm_activity);
        assertEquals("Warm", ((Alarm) edit.getParcelableExtra(AddEditAlarmActivity.ALARM_EXTRA)).getLabel());

        list.findViewById(R.id.ic_alarm_add).performClick();
        // started last first: the add screen, the system's permission dialog, the exact-alarm setting
        assertEquals(AddEditAlarmActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(list).getLastRequestedPermission().requestedPermissions[0]);
        // Takes the permission dialog's intent off the queue to reach the settings one.
        shadowOf(list).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(list).getNextStartedActivity().getAction());
        // After the add button, the static mode is back to add.
        assertEquals(AppConstants.ADD_ALARM_CALL, AppConstants.alarm_activity);
    }

    /**
     * At xhdpi, 360 by 640 dp equals the 720 by 1280 pixels that row() lays out, so only some of
     * the nine rows fit and the rest reuse holders.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aRecycledRowSwitchesOnlyItsOwnAlert() {
        for (int i = 1; i <= 9; i++) {
            // Nine alerts on Mondays with time 0. All of them start enabled, since one tap below
            // leaves eight enabled.
            Alarm alarm = new Alarm(db.addAlarm(), 0, Calendar.MONDAY);
            alarm.setLabel("Alert " + i);
            alarm.setRingtoneType("Temperature");
            alarm.setRingtonePath("10:00/22:00");
            db.updateAlarm(alarm);
        }
        AlarmListActivity list = Robolectric.buildActivity(AlarmListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.alarm_list_recycleview);
        // Laying the list out first gives scrollBy rows to move; the steps below come to 4000
        // pixels in all.
        row(rows, 0);
        // scrolled to the last row: the rows that left the screen are bound again to later alerts
        for (int step = 0; step < 40; step++) {
            rows.scrollBy(0, 100);
        }
        row(rows, 8).findViewById(R.id.edit_switch_is_enable).performClick();
        int enabled = 0;
        for (Alarm alarm : db.getAlarms()) {
            enabled += alarm.isEnabled() ? 1 : 0;
        }
        // Only Alert 9 changed. A reused holder that kept an earlier row's alert would have
        // switched a different one.
        assertEquals(8, enabled);
        assertFalse(stored("Alert 9").isEnabled());
    }

    @Test
    public void listPromptsForOverlayPermissionAndShowsEmptyView() {
        // With overlays refused, the list prompts. Its positive button starts the overlay settings
        // for a result, and with no alerts the empty view shows.
        ShadowSettings.setCanDrawOverlays(false);
        AlarmListActivity list = Robolectric.buildActivity(AlarmListActivity.class).setup().get();
        androidx.appcompat.app.AlertDialog prompt = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(list).getNextStartedActivityForResult().intent.getAction());
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty_view).getVisibility());
    }

    private AddEditAlarmActivity openEdit(Alarm alarm) {
        AppConstants.alarm_activity = AppConstants.EDIT_ALARM_CALL;
        return Robolectric.buildActivity(AddEditAlarmActivity.class,
                new Intent(app, AddEditAlarmActivity.class).putExtra(AddEditAlarmActivity.ALARM_EXTRA, alarm)).setup().get();
    }

    private static String text(AddEditAlarmActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void editShowsAndKeepsTheStoredAlertReschedulesItAndDeletesAfterConfirmation() {
        AddEditAlarmActivity add = openAdd();
        ((EditText) add.findViewById(R.id.edit_txt_label)).setText("Cool");
        // Less is chosen before the bar moves to 22, and the range is typed as 11:30 to 21:45.
        add.findViewById(R.id.less_radio_button).performClick();
        ((SeekBar) add.findViewById(R.id.seek_prg)).setProgress(22);
        ((TextView) add.findViewById(R.id.start_time_custom)).setText("11:30");
        ((TextView) add.findViewById(R.id.end_time_custom)).setText("21:45");
        add.findViewById(R.id.txt_save).performClick();

        AddEditAlarmActivity edit = openEdit(stored("Cool"));
        assertEquals("Cool", text(edit, R.id.edit_txt_label));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.txt_delete).getVisibility());
        // Edit mode shows the delete button and rebuilds the choice, the radio text, the bar and
        // the range from the stored alert.
        assertTrue(((RadioButton) edit.findViewById(R.id.less_radio_button)).isChecked());
        assertEquals("Less than 22", text(edit, R.id.less_radio_button));
        assertEquals(22, ((SeekBar) edit.findViewById(R.id.seek_prg)).getProgress());
        assertEquals("11:30", text(edit, R.id.start_time_custom));
        assertEquals("21:45", text(edit, R.id.end_time_custom));

        ((EditText) edit.findViewById(R.id.edit_txt_label)).setText("Mild");
        // Saving with only a new label keeps the stored threshold text and range.
        edit.findViewById(R.id.txt_save).performClick();
        Alarm alarm = stored("Mild");
        assertEquals("Less than 22", alarm.getSpeechText());
        assertEquals("11:30/21:45", alarm.getRingtonePath());
        // the scheduled intent, parcelled as Android delivers it, carries the edited alert
        Intent scheduled = shadowOf(alarmManager().getNextScheduledAlarm().operation).getSavedIntent();
        // Writing the intent to a Parcel and reading it back copies the Alarm the way delivery
        // would. The bundle needs the app's class loader to read the Alarm back.
        Parcel parcel = Parcel.obtain();
        scheduled.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle extras = Intent.CREATOR.createFromParcel(parcel).getBundleExtra(AlarmReceiver.BUNDLE_EXTRA);
        extras.setClassLoader(Alarm.class.getClassLoader());
        assertEquals("Mild", ((Alarm) extras.getParcelable(AlarmReceiver.ALARM_KEY)).getLabel());

        edit = openEdit(alarm);
        edit.findViewById(R.id.txt_delete).performClick();
        // cancel_btn keeps the alert; save_btn deletes it, cancels its alarm and finishes the
        // screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
        assertNotNull(stored("Mild"));
        edit.findViewById(R.id.txt_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.save_btn).performClick();
        assertTrue(db.getAlarms().isEmpty());
        assertTrue(alarmManager().getScheduledAlarms().isEmpty());
        assertTrue(edit.isFinishing());
    }

    @Test
    public void editOpensAnAlertWithNoThresholdWithItsRange() {
        Alarm rain = new Alarm(db.addAlarm(), 0, Calendar.MONDAY);
        rain.setLabel("Wet");
        // A Rain alert has an empty threshold text, yet its range 9:5/21:45 still splits at the
        // slash into the start and end as stored.
        rain.setRingtoneType("Rain");
        rain.setSpeechText("");
        rain.setRingtonePath("9:5/21:45");
        db.updateAlarm(rain);
        AddEditAlarmActivity edit = openEdit(rain);
        assertEquals("9:5", text(edit, R.id.start_time_custom));
        assertEquals("21:45", text(edit, R.id.end_time_custom));
    }
}
