/*
 * Creates or edits a weather alert stored as an Alarm row, built from a category (Temperature,
 * Rain, Wind, Fog, Snow), a more/less threshold, a time-of-day range and weekdays. SetView looks
 * up the views and obtains the Alarm for the current mode. SetDefaultUI then copies the Alarm's
 * values into the activity's fields, and after it SetUI restores the category, threshold and
 * range, in that order. On save, saveAlarmEntry scans AppHelper.weatherList for the first forecast
 * entry inside the range that meets the condition. set_alarm then writes every field back,
 * schedules or cancels the reminder through AlarmReceiver, and updates the database row. In add
 * mode the row exists from the start, so every exit goes through BackScreen, which deletes it
 * unless set_alarm has run.
 */
package com.dm.apps.weatheralerts.dp.alert;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dm.apps.weatheralerts.dp.AppHelper;
import com.dm.apps.weatheralerts.dp.EUGeneralHelper;
import com.dm.apps.weatheralerts.dp.R;
import com.dm.apps.weatheralerts.dp.alert.data.DatabaseHelper;
import com.dm.apps.weatheralerts.dp.alert.model.Alarm;
import com.dm.apps.weatheralerts.dp.alert.service.AlarmReceiver;
import com.dm.apps.weatheralerts.dp.alert.service.LoadAlarmsService;
import com.dm.apps.weatheralerts.dp.alert.util.AlarmUtils;
import com.dm.apps.weatheralerts.dp.alert.util.ViewUtils;
import com.dm.apps.weatheralerts.dp.appads.AdNetworkClass;
import com.github.library.bubbleview.BubbleTextView;
import com.mcsoft.timerangepickerdialog.RangeTimePickerDialog;
import com.rm.rmswitch.RMSwitch;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements RangeTimePickerDialog.ISelectedTime so the range picker opened in SetUI can hand its
 * chosen start and end back through onSelectedTime.
 */
public class AddEditAlarmActivity extends AppCompatActivity implements RangeTimePickerDialog.ISelectedTime {
    /**
     * Intent key under which an edit request carries the Alarm parcelable that SetView reads.
     */
    public static final String ALARM_EXTRA = "alarm_extra";
    /**
     * Set false before the forecast scan and true by set_alarm; saveAlarmEntry checks it to store
     * the alert as inactive when no entry matched.
     */
    boolean call_once = false;
    /**
     * Enabled state shown on the switch; set_alarm stores it and uses it to choose between
     * scheduling and cancelling.
     */
    boolean is_alarm_on;
    /**
     * One flag per weekday, loaded from the Alarm, toggled by the day views and written back by
     * set_alarm; at least one must be true before a save goes through.
     */
    boolean ismon;
    boolean istue;
    boolean iswed;
    boolean isthu;
    boolean isfri;
    boolean issat;
    boolean issun;
    /**
     * Becomes true once set_alarm has run, which stops RemoveBlankAlarm from deleting the row
     * created in add mode.
     */
    boolean issaveAlarm = false;
    Alarm alarm;
    ImageView back_img;
    LinearLayout time_duration_picker;
    TextView start_time_custom, end_time_custom;
    TextView txt_alarm_label, txt_alarm_time;
    TextView edit_save, edit_delete, edit_lbl_alarm_on;
    BubbleTextView error_label, error_selectdays;
    RMSwitch switch_is_alarm_on;
    RelativeLayout rel_alarm_label, rel_alarm_time;
    DatabaseHelper db_helper;
    SeekBar seek_prg;

    /**
     * mPinch and mSpeed are loaded from the Alarm and handed to set_alarm unchanged; no control on
     * this screen edits them.
     */
    int mPinch;
    int mSpeed;
    /**
     * Threshold from the seek bar, compared with temperature or speed; it stays 0 until the bar
     * reports a change.
     */
    int ml_Seek_Val;
    /**
     * Condition text saved as the Alarm's speech text, taken from the checked radio button's
     * label, e.g. "Less than 12"; it is emptied for Rain, Fog and Snow.
     */
    String more_less;
    String mLabel = "", mRingtonType, mVocal_message, mRingtonPath, mRingtonName, mRecordAudioPath;
    /**
     * Range saved as the Alarm's ringtone path in the form start/end; it is rebuilt from the two
     * range views on every save.
     */
    String alarm_string = "10:00/22:00";
    RadioButton more_radio_button, less_radio_button;
    LinearLayout more_less_lay;
    Spinner my_spinner;
    /**
     * Selected category; SetDefaultUI replaces it with the Alarm's ringtone type, and the spinner
     * listener replaces it after that.
     */
    String title_txt = "Temperature";
    /**
     * Alarm time in milliseconds, used for the displayed time and for the default weekday of a new
     * alert.
     */
    long mtime;
    /**
     * Static handle to the current instance, used as the Toast context in set_alarm.
     */
    public static Activity app_edit_add_activity;
    Animation push_animation;
    private TextView mMon;
    private TextView mTues;
    private TextView mWed;
    private TextView mThurs;
    private TextView mFri;
    private TextView mSat;
    private TextView mSun;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetView();
    }

    /**
     * Builds the screen in a fixed order. The views are looked up, the Alarm is obtained for the
     * current mode, SetDefaultUI fills the fields and views, and the listeners are attached. SetUI
     * runs last because it reads mRingtonPath and mVocal_message, which SetDefaultUI loads.
     */
    private void SetView() {
        setContentView(R.layout.activity_add_edit_alarm);
        app_edit_add_activity = this;
        push_animation = AnimationUtils.loadAnimation(this, R.anim.view_push);
        db_helper = new DatabaseHelper(this);
        // The helper stays open for writing for the life of the activity and is closed in
        // onDestroy.
        db_helper.openToWrite();

        back_img = findViewById(R.id.back_img);
        back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                onBackPressed();
            }
        });

        my_spinner = findViewById(R.id.my_spinner);
        more_less_lay = findViewById(R.id.more_less_lay);
        edit_save = findViewById(R.id.txt_save);
        edit_delete = findViewById(R.id.txt_delete);
        switch_is_alarm_on = findViewById(R.id.edit_switch_is_alarm_on);
        rel_alarm_label = findViewById(R.id.edit_card_label);
        rel_alarm_time = findViewById(R.id.edit_card_time);
        error_label = findViewById(R.id.bubble_label);
        error_selectdays = findViewById(R.id.bubble_days);
        txt_alarm_label = findViewById(R.id.edit_txt_label);
        txt_alarm_time = findViewById(R.id.edit_txt_time);
        edit_lbl_alarm_on = findViewById(R.id.edit_lbl_alarm_on);

        mMon = findViewById(R.id.edit_check_mon_day);
        mTues = findViewById(R.id.edit_check_tue_day);
        mWed = findViewById(R.id.edit_check_wed_day);
        mThurs = findViewById(R.id.edit_check_thu_day);
        mFri = findViewById(R.id.edit_check_fri_day);
        mSat = findViewById(R.id.edit_check_sat_day);
        mSun = findViewById(R.id.edit_check_sun_day);

        // The mode comes from the static AppConstants.alarm_activity; it must equal one of the two
        // constants, because SetDefaultUI reads alarm right after this block.
        if (AppConstants.alarm_activity.equalsIgnoreCase(AppConstants.ADD_ALARM_CALL)) {
            // Add mode inserts a row at once and works on it by its new id. The delete button is
            // hidden, and RemoveBlankAlarm removes the row again if the screen is left without
            // saving.
            long updatedid = db_helper.addAlarm();
            LoadAlarmsService.launchLoadAlarmsService(this);
            alarm = new Alarm(updatedid);
            edit_delete.setVisibility(View.GONE);
            mtime = alarm.getTime();
            // A new alert starts with only the weekday of its own time selected.
            setDefaultDay();
        } else if (AppConstants.alarm_activity.equalsIgnoreCase(AppConstants.EDIT_ALARM_CALL)) {
            // Edit mode takes the Alarm from the intent; its id lets set_alarm and deleteAlarm
            // update or remove the existing row.
            alarm = getIntent().getParcelableExtra(ALARM_EXTRA);
            edit_delete.setVisibility(View.VISIBLE);
        }
        SetDefaultUI();

        // The switch only updates is_alarm_on and its label text; nothing is stored until
        // set_alarm.
        switch_is_alarm_on.addSwitchObserver(new RMSwitch.RMSwitchObserver() {
            @Override
            public void onCheckStateChange(RMSwitch switchView, boolean isChecked) {
                if (isChecked) {
                    is_alarm_on = true;
                    edit_lbl_alarm_on.setText(getResources().getString(R.string.lbl_edit_alarm_on));
                } else {
                    is_alarm_on = false;
                    edit_lbl_alarm_on.setText(getResources().getString(R.string.lbl_edit_alarm_off));
                }
            }
        });
        // Each day view flips its flag and repaints all seven, so the backgrounds always show the
        // flags that set_alarm will store.
        mSun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (issun) {
                    issun = false;
                } else {
                    issun = true;
                }
                setDayCheckboxes();
            }
        });
        mMon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ismon) {
                    ismon = false;
                } else {
                    ismon = true;
                }
                setDayCheckboxes();
            }
        });
        mTues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (istue) {
                    istue = false;
                } else {
                    istue = true;
                }
                setDayCheckboxes();
            }
        });
        mWed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iswed) {
                    iswed = false;
                } else {
                    iswed = true;
                }
                setDayCheckboxes();
            }
        });
        mThurs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isthu) {
                    isthu = false;
                } else {
                    isthu = true;
                }
                setDayCheckboxes();
            }
        });
        mFri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isfri) {
                    isfri = false;
                } else {
                    isfri = true;
                }
                setDayCheckboxes();
            }
        });
        mSat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (issat) {
                    issat = false;
                } else {
                    issat = true;
                }
                setDayCheckboxes();
            }
        });

        // Opens a single-time picker dialog; see ChooseAlarmTime.
        rel_alarm_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseAlarmTime();
            }
        });
        edit_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                saveAlarmEntry();
            }
        });
        edit_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                deleteAlarmEntry();
            }
        });
        SetUI();
    }

    /**
     * Wires the range picker, the threshold seek bar and the category spinner. It then restores a
     * saved alert's category, condition, threshold and range from the fields SetDefaultUI filled.
     */
    public void SetUI() {
        start_time_custom = findViewById(R.id.start_time_custom);
        end_time_custom = findViewById(R.id.end_time_custom);
        time_duration_picker = findViewById(R.id.time_duration_picker);
        time_duration_picker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A picked range comes back through onSelectedTime, which rewrites both range
                // views.
                RangeTimePickerDialog mTimePicker = new RangeTimePickerDialog();
                mTimePicker.newInstance();
                mTimePicker.setRadiusDialog(20);
                mTimePicker.setIs24HourView(true);
                mTimePicker.newInstance(R.color.bg_color,
                        R.color.White, R.color.yellow, R.color.bg_color, true);
                mTimePicker.setColorBackgroundHeader(R.color.bg_color);
                mTimePicker.setColorTextButton(R.color.bg_color);
                mTimePicker.show(getFragmentManager(), "");
            }
        });
        more_radio_button = findViewById(R.id.more_radio_button);
        less_radio_button = findViewById(R.id.less_radio_button);
        seek_prg = findViewById(R.id.seek_prg);
        seek_prg.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress_val, boolean b) {
                // The value becomes the threshold in saveAlarmEntry. Both labels follow it, so
                // the checked one always names the number that the rule compares with.
                ml_Seek_Val = progress_val;
                more_radio_button.setText("More than " + progress_val);
                less_radio_button.setText("Less than " + progress_val);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // The list order fixes the spinner positions 0 to 4, which the selection block below maps
        // title_txt onto.
        List<String> categories = new ArrayList<String>();
        categories.add("Temperature");
        categories.add("Rain");
        categories.add("Wind");
        categories.add("Fog");
        categories.add("Snow");

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_list, categories);

        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_list);
        my_spinner.setAdapter(dataAdapter);

        my_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Only Temperature and Wind use a threshold, so only they show the more/less
                // controls; Rain, Fog and Snow hide them.
                title_txt = my_spinner.getSelectedItem().toString();
                if (title_txt.equals("Temperature")){
                    more_less_lay.setVisibility(View.VISIBLE);
                }else if (title_txt.equals("Rain")){
                    more_less_lay.setVisibility(View.GONE);
                }else if (title_txt.equals("Wind")){
                    more_less_lay.setVisibility(View.VISIBLE);
                }else if (title_txt.equals("Fog")){
                    more_less_lay.setVisibility(View.GONE);
                }else if (title_txt.equals("Snow")){
                    more_less_lay.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Restores the saved category to the spinner. A title_txt that matches none of the five
        // names leaves the spinner on its first item, Temperature.
        if (title_txt.equals("Temperature")){
            my_spinner.setSelection(0);
        }else if (title_txt.equals("Rain")){
            my_spinner.setSelection(1);
        }else if (title_txt.equals("Wind")){
            my_spinner.setSelection(2);
        }else if (title_txt.equals("Fog")){
            my_spinner.setSelection(3);
        }else if (title_txt.equals("Snow")){
            my_spinner.setSelection(4);
        }

        // Runs only for a saved alarm, whose ringtone path holds its range. mVocal_message and
        // mRingtonPath must be non-null here. SetDefaultUI must have loaded them before SetUI runs.
        if (mRingtonPath.contains("/")) {
            // The stored condition decides which button is checked and relabelled. Any text
            // containing "Less" checks Less, any other non-empty text checks More, and an empty
            // text leaves both buttons as they are.
            if (mVocal_message.contains("Less")) {
                more_radio_button.setChecked(false);
                less_radio_button.setChecked(true);
                less_radio_button.setText(mVocal_message);
            } else if (!mVocal_message.isEmpty()) {
                more_radio_button.setChecked(true);
                less_radio_button.setChecked(false);
                more_radio_button.setText(mVocal_message);
            }
            // A stored condition such as "More than 25" splits into ["More", "than", "25"]. Rain,
            // Fog and Snow store an empty speech text after a match, which restores no threshold.
            // setProgress also fires the seek listener, which relabels both radio buttons.
            String mSeekval[] = mVocal_message.split(" ");
            if (mSeekval.length > 2) {
                seek_prg.setProgress(Integer.parseInt(mSeekval[2]));
            }

            // The ringtone path holds the range as "start/end", e.g. "10:00/22:00" gives "10:00"
            // and "22:00".
            String range_times[] = mRingtonPath.split("/");
            start_time_custom.setText(range_times[0]);
            end_time_custom.setText(range_times[1]);

        }
    }

    @Override
    public void onSelectedTime(int hourStart, int minuteStart, int hourEnd, int minuteEnd) {
        // Hours and minutes are not zero padded, so 9:05 shows as "9:5". check_time_condition
        // still reads it as 09:05, because SimpleDateFormat parses numeric fields regardless of
        // their digit count.
        start_time_custom.setText(hourStart + ":" + minuteStart);
        end_time_custom.setText(hourEnd + ":" + minuteEnd);
    }

    /**
     * Marks the weekday of mtime on the new Alarm. Only the seven English day names listed match,
     * so any other string leaves every day unset, and the user must then pick a day before saving.
     */
    private void setDefaultDay() {
        String mCurrentDay = AlarmUtils.getReadableDay(mtime);
        Log.e("CurrentDay", mCurrentDay);
        switch (mCurrentDay) {
            case "Monday":
                alarm.setDay(Alarm.MON, true);
                break;
            case "Tuesday":
                alarm.setDay(Alarm.TUES, true);
                break;
            case "Wednesday":
                alarm.setDay(Alarm.WED, true);
                break;
            case "Thursday":
                alarm.setDay(Alarm.THURS, true);
                break;
            case "Friday":
                alarm.setDay(Alarm.FRI, true);
                break;
            case "Saturday":
                alarm.setDay(Alarm.SAT, true);
                break;
            case "Sunday":
                alarm.setDay(Alarm.SUN, true);
                break;
        }
    }

    /**
     * Copies the Alarm into the activity's fields and views. From then on, the listeners change
     * these fields and set_alarm writes them back; the Alarm itself is not touched until then.
     */
    private void SetDefaultUI() {
        is_alarm_on = alarm.isEnabled();
        ismon = alarm.getDay(Alarm.MON);
        istue = alarm.getDay(Alarm.TUES);
        iswed = alarm.getDay(Alarm.WED);
        isthu = alarm.getDay(Alarm.THURS);
        isfri = alarm.getDay(Alarm.FRI);
        issat = alarm.getDay(Alarm.SAT);
        issun = alarm.getDay(Alarm.SUN);

        switch_is_alarm_on.setChecked(is_alarm_on);
        Log.e("Selected day:", "Mon=" + ismon + " Tue=" + istue + " Wed=" + iswed + " Thu=" + isthu + " Fri=" + isfri + " Sat=" + issat);

        mLabel = alarm.getLabel();
        // The category is kept in the Alarm's ringtone type, so title_txt and mRingtonType both
        // come from it.
        title_txt = alarm.getRingtoneType();
        SetlabelName();

        mtime = alarm.getTime();
        // The stored preference picks 24-hour or 12-hour text for the shown time.
        if (StoredPreferencesValue.getIs24Hour(this)) {
            txt_alarm_time.setText(AlarmUtils.getReadableTime24(mtime));
        } else {
            txt_alarm_time.setText(AlarmUtils.getReadableTime(mtime));
        }

        mRingtonType = alarm.getRingtoneType();
        mVocal_message = alarm.getSpeechText();
        mPinch = alarm.getSpeechPinch();
        mSpeed = alarm.getSpeechSpeed();
        mRecordAudioPath = alarm.getRecordPath();
        // The ringtone path holds the start/end range, and the record path holds the Active or
        // DeActive status, both as written by set_alarm.
        mRingtonPath = alarm.getRingtonePath();
        mRingtonName = alarm.getRingtoneName();

        setDayCheckboxes();
    }

    /**
     * Any day change hides the no-day error first; then each of the seven views gets the pressed
     * or normal background from its flag.
     */
    private void setDayCheckboxes() {
        if (error_selectdays.getVisibility() == View.VISIBLE) {
            error_selectdays.setVisibility(View.GONE);
        }
        if (ismon) {
            mMon.setBackgroundResource(R.drawable.days_button_press);
        } else {
            mMon.setBackgroundResource(R.drawable.days_button_normal);
        }

        if (istue) {
            mTues.setBackgroundResource(R.drawable.days_button_press);
        } else {
            mTues.setBackgroundResource(R.drawable.days_button_normal);
        }

        if (iswed) {
            mWed.setBackgroundResource(R.drawable.days_button_press);
        } else {
            mWed.setBackgroundResource(R.drawable.days_button_normal);
        }

        if (isthu) {
            mThurs.setBackgroundResource(R.drawable.days_button_press);
        } else {
            mThurs.setBackgroundResource(R.drawable.days_button_normal);
        }
        if (isfri) {
            mFri.setBackgroundResource(R.drawable.days_button_press);
        } else {
            mFri.setBackgroundResource(R.drawable.days_button_normal);
        }
        if (issat) {
            mSat.setBackgroundResource(R.drawable.days_button_press);
        } else {
            mSat.setBackgroundResource(R.drawable.days_button_normal);
        }
        if (issun) {
            mSun.setBackgroundResource(R.drawable.days_button_press);
        } else {
            mSun.setBackgroundResource(R.drawable.days_button_normal);
        }
    }

    /**
     * Shows a dialog with a TimePicker preset to the Alarm's stored time; confirming it sets mtime
     * to today's date at the picked hour and minute and refreshes the shown time.
     */
    private void ChooseAlarmTime() {
        final Dialog alarm_time = new Dialog(this, R.style.TransparentBackground);
        alarm_time.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alarm_time.setContentView(R.layout.dialog_time_selection);

        ImageView close_img = alarm_time.findViewById(R.id.dialog_selection_img_close);

        final TimePicker mTimePicker = alarm_time.findViewById(R.id.dialog_alarm_time_picker);
        ViewUtils.setTimePickerTime(mTimePicker, alarm.getTime());

        RelativeLayout rel_time_selection_save = alarm_time.findViewById(R.id.dialog_time_selection_save);
        rel_time_selection_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetlabelName();

                // Example: picking 07:30 gives today at 07:30:00.000. Seconds and milliseconds are
                // cleared so the value lands exactly on the minute.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.MINUTE, ViewUtils.getTimePickerMinute(mTimePicker));
                calendar.set(Calendar.HOUR_OF_DAY, ViewUtils.getTimePickerHour(mTimePicker));
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                mtime = calendar.getTimeInMillis();
                if (StoredPreferencesValue.getIs24Hour(AddEditAlarmActivity.this)) {
                    txt_alarm_time.setText(AlarmUtils.getReadableTime24(mtime));
                } else {
                    txt_alarm_time.setText(AlarmUtils.getReadableTime(mtime));
                }

                alarm_time.dismiss();
            }
        });
        close_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                alarm_time.dismiss();
            }
        });
        alarm_time.show();
    }

    /**
     * Shows mLabel in the label card and hides the empty-label error.
     */
    private void SetlabelName() {
        if (error_label.getVisibility() == View.VISIBLE) {
            error_label.setVisibility(View.GONE);
        }
        txt_alarm_label.setText(mLabel);
    }

    /**
     * Validates the input, then searches the forecast. Validation stops at the first failure, so
     * the label error shows before the day error, and nothing is stored until both checks pass.
     */
    private void saveAlarmEntry() {
        if (txt_alarm_label.getText().toString().equals("")) {
            error_label.setVisibility(View.VISIBLE);

        } else if (!issun && !ismon && !istue && !iswed && !isthu && !isfri && !issat) {
            error_selectdays.setVisibility(View.VISIBLE);

        } else {
            // The checked button's label carries the threshold, e.g. "More than 25", and is stored
            // as is.
            if (more_radio_button.isChecked()){
                more_less = more_radio_button.getText().toString();
            }else {
                more_less = less_radio_button.getText().toString();
            }

            String start_time = start_time_custom.getText().toString();
            String end_time = end_time_custom.getText().toString();
            alarm_string = start_time+"/"+end_time;
            mLabel = txt_alarm_label.getText().toString();
            call_once = false;
            // Schedule the alarm at the first forecast entry inside the time range that meets the condition
            for (int i = 0; i< AppHelper.weatherList.size(); i++){
                // Each entry is tested for its category only after check_time_condition accepts
                // its time of day. The first hit stores that entry's time as Active and leaves the
                // screen, so later entries are never examined.
                if (title_txt.equals("Temperature")){
                    if (check_time_condition(start_time, end_time, AppHelper.weatherList.get(i).getDate().getTime())){
                        if (more_radio_button.isChecked()){
                            // The comparisons are strict: with a threshold of 25, an entry of
                            // exactly 25 matches neither More than 25 nor Less than 25.
                            if (AppHelper.weatherList.get(i).get_c_temp() > ml_Seek_Val){
                                set_alarm(AppHelper.weatherList.get(i).getDate().getTime(),"Active" );
                                // set_alarm must run before onBackPressed, because it sets
                                // issaveAlarm, which keeps BackScreen from deleting a newly added
                                // row.
                                onBackPressed();
                                return;
                            }
                        }else {
                            if (AppHelper.weatherList.get(i).get_c_temp() < ml_Seek_Val){
                                set_alarm(AppHelper.weatherList.get(i).getDate().getTime(),"Active" );
                                onBackPressed();
                                return;
                            }
                        }
                    }
                }else if (title_txt.equals("Rain")){
                    if (check_time_condition(start_time, end_time, AppHelper.weatherList.get(i).getDate().getTime())){
                        // The condition text is cleared as soon as any entry lies in the range,
                        // even one that does not match; if no entry is in range, the radio label
                        // text is kept.
                        more_less = "";
                        // The match is case-sensitive on the lowercase word rain within the
                        // description.
                        if (AppHelper.weatherList.get(i).getDescription().contains("rain")){
                            set_alarm(AppHelper.weatherList.get(i).getDate().getTime(),"Active" );
                            onBackPressed();
                            return;
                        }
                    }
                }else if (title_txt.equals("Wind")){
                    if (check_time_condition(start_time, end_time, AppHelper.weatherList.get(i).getDate().getTime())){
                        if (more_radio_button.isChecked()){
                            if (AppHelper.weatherList.get(i).getspeed() > ml_Seek_Val){
                                set_alarm(AppHelper.weatherList.get(i).getDate().getTime(),"Active" );
                                onBackPressed();
                                return;
                            }
                        }else {
                            if (AppHelper.weatherList.get(i).getspeed() < ml_Seek_Val){
                                set_alarm(AppHelper.weatherList.get(i).getDate().getTime(),"Active" );
                                onBackPressed();
                                return;
                            }
                        }
                    }
                }else if (title_txt.equals("Fog")){
                    if (check_time_condition(start_time, end_time, AppHelper.weatherList.get(i).getDate().getTime())){
                        more_less = "";
                        // Fog matches an entry whose get_w_visibility value is below 700.
                        if (AppHelper.weatherList.get(i).get_w_visibility() < 700){
                            set_alarm(AppHelper.weatherList.get(i).getDate().getTime(),"Active" );
                            onBackPressed();
                            return;
                        }
                    }
                }else if (title_txt.equals("Snow")){
                    if (check_time_condition(start_time, end_time, AppHelper.weatherList.get(i).getDate().getTime())){
                        more_less = "";
                        // Snow matches an entry whose get_c_temp value is below 1.
                        if (AppHelper.weatherList.get(i).get_c_temp() < 1){
                            set_alarm(AppHelper.weatherList.get(i).getDate().getTime(),"Active" );
                            onBackPressed();
                            return;
                        }
                    }
                }
            }



            // With no matching entry, or an empty forecast list, the alert is still saved, with
            // time 0 and status DeActive, so the user's settings are kept.
            if (!call_once){
                set_alarm(0, "DeActive");
            }

            onBackPressed();
        }
    }

    /**
     * Writes every screen field into the Alarm, schedules or cancels the reminder, then updates
     * the row. Category goes into ringtone type, condition into speech text, range into ringtone
     * path and status into record path; this is the layout that SetDefaultUI and SetUI read back.
     */
    public void set_alarm(long m_time, String status){
        call_once = true;
        issaveAlarm = true;
        alarm.setTime(m_time);
        alarm.setLabel(mLabel);
        alarm.setRingtoneType(title_txt);
        alarm.setSpeechText(more_less);
        alarm.setSpeechPinch(mPinch);
        alarm.setSpeechSpeed(mSpeed);
        alarm.setRingtonePath(alarm_string);
        alarm.setRingtoneName(mRingtonName);
        alarm.setRecordPath(status);
        alarm.setDay(Alarm.MON, ismon);
        alarm.setDay(Alarm.TUES, istue);
        alarm.setDay(Alarm.WED, iswed);
        alarm.setDay(Alarm.THURS, isthu);
        alarm.setDay(Alarm.FRI, isfri);
        alarm.setDay(Alarm.SAT, issat);
        alarm.setDay(Alarm.SUN, issun);
        alarm.setIsEnabled(is_alarm_on);
        // Scheduling happens before the row is updated, so a failed update still leaves the
        // reminder set or cancelled.
        if (is_alarm_on) {
            Log.e("Time:", AlarmUtils.getReadableTime(alarm.getTime()));
            AlarmReceiver.setReminderAlarm(this, alarm);
        } else {
            AlarmReceiver.cancelReminderAlarm(this, alarm);
        }

        int alarm_updated = db_helper.updateAlarm(alarm);
        // The result is read as a count of affected rows; only exactly one counts as success.
        if (alarm_updated == 1) {
            Toast.makeText(app_edit_add_activity, getString(R.string.update_complete), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(app_edit_add_activity, getString(R.string.update_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks for confirmation in a dialog that cannot be cancelled. A one-row delete cancels the
     * reminder, reloads the alarms and finishes the screen, while a failed delete keeps the screen
     * open.
     */
    private void deleteAlarmEntry() {
        final Dialog delete_alarm = new Dialog(this, R.style.TransparentBackground);
        delete_alarm.requestWindowFeature(Window.FEATURE_NO_TITLE);
        delete_alarm.setContentView(R.layout.dialog_delete_alarm);
        delete_alarm.setCancelable(false);
        TextView mCancelbtn = delete_alarm.findViewById(R.id.cancel_btn);
        TextView mSavebtn = delete_alarm.findViewById(R.id.save_btn);
        mCancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delete_alarm.dismiss();
            }
        });
        mSavebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int deleted = db_helper.deleteAlarm(alarm);
                if (deleted == 1) {
                    Toast.makeText(AddEditAlarmActivity.this, getString(R.string.delete_complete), Toast.LENGTH_SHORT).show();
                    AlarmReceiver.cancelReminderAlarm(AddEditAlarmActivity.this, alarm);
                    LoadAlarmsService.launchLoadAlarmsService(AddEditAlarmActivity.this);
                    finish();
                } else {
                    Toast.makeText(AddEditAlarmActivity.this, getString(R.string.delete_failed), Toast.LENGTH_SHORT).show();
                }
                delete_alarm.dismiss();
            }
        });
        delete_alarm.show();
    }

    /**
     * Acts only in add mode and only while nothing has been saved: it deletes the row that SetView
     * inserted. The reminder is cancelled and the alarms reloaded only when exactly one row was
     * removed.
     */
    private void RemoveBlankAlarm() {
        if (AppConstants.alarm_activity.equalsIgnoreCase(AppConstants.ADD_ALARM_CALL)) {
            if (!issaveAlarm) {
                int deleted = db_helper.deleteAlarm(alarm);
                if (deleted == 1) {
                    AlarmReceiver.cancelReminderAlarm(this, alarm);
                    LoadAlarmsService.launchLoadAlarmsService(this);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // BackScreen runs while the database is still open, because RemoveBlankAlarm may delete
        // through it; closing first would break that delete.
        BackScreen();
        db_helper.close();
        Log.e("AppEditAddAlarmActivity", "Activity Destroy");
        super.onDestroy();
    }

    @Override
    protected void onUserLeaveHint() {
        // Leaving by the home button also ends the screen and drops an unsaved new alert.
        BackScreen();
        Log.e("AppEditAddAlarmActivity", "Home buton pressed");
        super.onUserLeaveHint();
    }

    // True when the time of day of alarm_time lies strictly between time_start and time_end; a
    // range whose end is earlier than its start runs across midnight
    public boolean check_time_condition(String time_start, String time_end, long alarm_time) {
        boolean is_condition_true;
        String cst_time = AlarmUtils.getReadableTime24(alarm_time);
        try {
            DateFormat formatter = new SimpleDateFormat("HH:mm");

            // Each time is parsed as HH:mm on the same base date and moved one day on; all three
            // get the same shift, so only their times of day are compared. Example: the range
            // 22:00/06:00 crosses midnight, so an entry at 23:00 is after the start and matches,
            // while 12:00 matches neither side and fails. For 10:00/22:00, an entry at exactly
            // 10:00 fails because both bounds are exclusive.
            Date startDate = formatter.parse(time_start);
            Calendar startCal = Calendar.getInstance();
            startCal.setTime(startDate);
            startCal.add(Calendar.DATE, 1);
            Date rangeStart = startCal.getTime();

            Date endDate = formatter.parse(time_end);
            Calendar endCal = Calendar.getInstance();
            endCal.setTime(endDate);
            endCal.add(Calendar.DATE, 1);
            Date rangeEnd = endCal.getTime();

            Date cstDate = formatter.parse(cst_time);
            Calendar entryCal = Calendar.getInstance();
            entryCal.setTime(cstDate);
            entryCal.add(Calendar.DATE, 1);
            Date entryTime = entryCal.getTime();

            boolean across_midnight = rangeEnd.before(rangeStart);
            if (across_midnight ? (entryTime.after(rangeStart) || entryTime.before(rangeEnd))
                    : (entryTime.after(rangeStart) && entryTime.before(rangeEnd))) {
                is_condition_true = true;
            } else {
                is_condition_true = false;
            }
        } catch (ParseException ex) {
            ex.printStackTrace();
            is_condition_true = false;
        }


        return is_condition_true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is requested again on every resume.
        AdMobConsent();
    }
    private void AdMobConsent() {
            LoadBannerAd();
    }
    private void LoadBannerAd(){
        AdNetworkClass.ShowBannerAd(this, findViewById(R.id.ad_layout));
    }

    @Override
    public void onBackPressed() {
        BackScreen();
    }
    private void BackScreen() {
        RemoveBlankAlarm();
        // Sets the shared EUGeneralHelper.is_show_open_ad flag to true on every exit path.
        EUGeneralHelper.is_show_open_ad = true;
        finish();
    }
}
