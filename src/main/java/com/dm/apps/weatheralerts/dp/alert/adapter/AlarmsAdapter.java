/*
 * Shows each stored Alarm as one row of a RecyclerView list. onBindViewHolder fills the row's
 * text, icon and background from the alarm, then attaches the switch and click handlers. A
 * DatabaseHelper opened for writing in the constructor is kept for the adapter's lifetime.
 * Toggling a row's switch writes the changed enabled flag through that helper and then schedules
 * or cancels the reminder through AlarmReceiver. Tapping a row sets the shared
 * AppConstants.alarm_activity to the edit value and opens AddEditAlarmActivity for that alarm.
 */
package com.dm.apps.weatheralerts.dp.alert.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dm.apps.weatheralerts.dp.R;
import com.dm.apps.weatheralerts.dp.alert.AddEditAlarmActivity;
import com.dm.apps.weatheralerts.dp.alert.AppConstants;
import com.dm.apps.weatheralerts.dp.alert.StoredPreferencesValue;
import com.dm.apps.weatheralerts.dp.alert.data.DatabaseHelper;
import com.dm.apps.weatheralerts.dp.alert.model.Alarm;
import com.dm.apps.weatheralerts.dp.alert.service.AlarmReceiver;
import com.rm.rmswitch.RMSwitch;

import java.util.ArrayList;
import java.util.Calendar;

public final class AlarmsAdapter extends RecyclerView.Adapter<AlarmsAdapter.ViewHolder> {

    /**
     * The caller's list is stored as given, not copied, so the switch callbacks change the
     * caller's Alarm objects in place before writing them to the database.
     */
    private ArrayList<Alarm> mAlarms;
    /**
     * Abbreviated day names, read from resources on the first bind and reused after that;
     * buildSelectedDays indexes them 0 to 6.
     */
    private String[] mDays;
    Context mcontext;
    DatabaseHelper db_helper;

    public AlarmsAdapter(Context context, ArrayList<Alarm> alarms) {
        mcontext = context;
        // Opens a writable connection once per adapter. The switch callbacks reuse it for every
        // later update; it is closed when the list drops this adapter.
        db_helper = new DatabaseHelper(mcontext);
        db_helper.openToWrite();
        mAlarms = alarms;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.alarm_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Context context = holder.itemView.getContext();

        if (mDays == null) {
            mDays = context.getResources().getStringArray(R.array.days_abbreviated);
        }

        Alarm alarm = mAlarms.get(position);

        StoredPreferencesValue.getIs24Hour(mcontext);

        // The calendar uses the device's default zone, and no field is zero-padded, so a time of
        // 09:05:07 prints as 9:5:7 and the date pieces are joined the same way.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(alarm.getTime());
        // Calendar.MONTH is zero-based
        String formattedDate = cal.get(Calendar.DAY_OF_MONTH) + ":" + (cal.get(Calendar.MONTH) + 1) + ":" + cal.get(Calendar.YEAR);

        String formattedTime = cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND);

        holder.time.setText(alarm.getSpeechText());
        holder.label.setText(alarm.getLabel() + "," + formattedDate + "," + formattedTime);
        holder.days.setText(buildSelectedDays(alarm));

        // The ringtone path field holds the alert condition as two values split by '/'; "10/20"
        // shows as "10 to 20". A value with no '/' yields a one-element array, and parts[1] then
        // throws ArrayIndexOutOfBoundsException.
        String ringtone_condition = alarm.getRingtonePath();
        String[] parts = ringtone_condition.split("/");
        holder.condition_txt.setText(parts[0] + " to " + parts[1]);
        holder.type_ta.setText(alarm.getRingtoneType());

        // The type string picks the icon, and only Temperature and Wind show the more/less layout.
        // A type that matches none of these strings leaves the icon and visibility that a recycled
        // row had from its previous alarm.
        if (alarm.getRingtoneType().equals("Temperature")) {
            holder.type_img.setImageResource(R.drawable.red_temp);
            holder.more_less_lay.setVisibility(View.VISIBLE);
        } else if (alarm.getRingtoneType().equals("Rain")) {
            holder.type_img.setImageResource(R.drawable.rain_icn);
            holder.more_less_lay.setVisibility(View.GONE);
        } else if (alarm.getRingtoneType().equals("Wind")) {
            holder.type_img.setImageResource(R.drawable.wind_icn_not);
            holder.more_less_lay.setVisibility(View.VISIBLE);
        } else if (alarm.getRingtoneType().equals("Fog")) {
            holder.type_img.setImageResource(R.drawable.fog_icn);
            holder.more_less_lay.setVisibility(View.GONE);
        } else if (alarm.getRingtoneType().equals("Snow")) {
            holder.type_img.setImageResource(R.drawable.snow_icn);
            holder.more_less_lay.setVisibility(View.GONE);
        } else if (alarm.getRingtoneType().equals("Air Pressure")) {
            holder.type_img.setImageResource(R.drawable.air_pressure_icn);
            holder.more_less_lay.setVisibility(View.GONE);
        } else if (alarm.getRingtoneType().equals("Humidity")) {
            holder.type_img.setImageResource(R.drawable.humidity_icn_not);
            holder.more_less_lay.setVisibility(View.GONE);
        }

        // The enabled flag is read through the holder's current adapter position, and the
        // background drawable mirrors it: edit_card_enable when on, edit_card_disable when off.
        // The observer below keeps the two in step on later toggles.
        boolean is_enb = mAlarms.get(holder.getAdapterPosition()).isEnabled();

        if (is_enb) {
            holder.switch_alarm_icon.setChecked(true);
            holder.row_item.setBackgroundResource(R.drawable.edit_card_enable);
        } else {
            holder.switch_alarm_icon.setChecked(false);
            holder.row_item.setBackgroundResource(R.drawable.edit_card_disable);
        }
        // A recycled row drops the observer of the alarm it showed before.
        holder.switch_alarm_icon.removeAllSwitchObservers();
        // On a toggle, the alarm at the bound position is changed in memory and saved with
        // updateAlarm before AlarmReceiver sets or cancels its reminder. The background is
        // switched last to match the new state.
        holder.switch_alarm_icon.addSwitchObserver(new RMSwitch.RMSwitchObserver() {
            @Override
            public void onCheckStateChange(RMSwitch switch_view, boolean ischeck) {
                if (ischeck) {
                    mAlarms.get(position).setIsEnabled(true);
                    db_helper.updateAlarm(mAlarms.get(position));
                    AlarmReceiver.setReminderAlarm(mcontext, mAlarms.get(position));
                    holder.row_item.setBackgroundResource(R.drawable.edit_card_enable);
                } else {
                    mAlarms.get(position).setIsEnabled(false);
                    db_helper.updateAlarm(mAlarms.get(position));
                    AlarmReceiver.cancelReminderAlarm(mcontext, mAlarms.get(position));
                    holder.row_item.setBackgroundResource(R.drawable.edit_card_disable);
                }
            }
        });
        // Putting the Alarm into the Intent under the key alarm_extra requires Alarm to be
        // Serializable or Parcelable, because those are the only object types putExtra accepts.
        holder.row_item_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context context = v.getContext();
                Alarm alarm = mAlarms.get(position);

                AppConstants.alarm_activity = AppConstants.EDIT_ALARM_CALL;

                Intent intent = new Intent(context, AddEditAlarmActivity.class);
                intent.putExtra("alarm_extra", alarm);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Closes the helper opened in the constructor; no code in the adapter calls an open method
     * again if the adapter is later reattached.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        db_helper.close();
    }

    @Override
    public int getItemCount() {
        // Cannot use mAlarms.size() because it may be null
        return mAlarms == null ? 0 : mAlarms.size();
    }

    /**
     * Walks seven entries of the alarm's SparseBooleanArray by storage index using valueAt. For
     * each set entry it appends mDays at the same index plus two spaces and colours only the name.
     * If entries 0 and 2 are set, the text is the names at index 0 and 2, each followed by two
     * spaces. The array must hold at least seven entries, and mDays at least seven names.
     */
    private Spannable buildSelectedDays(Alarm alarm) {
        SparseBooleanArray days = alarm.getDays();
        SpannableStringBuilder builder = new SpannableStringBuilder();

        for (int i = 0; i < 7; i++) {
            int start = builder.length();
            // Days in Calendar start at '1', my list starts at '0'
            if (days.valueAt(i)) {
                String day = mDays[i];
                builder.append(day).append("  ");
                // end stops before the two trailing spaces, so the span covers only the name: with
                // start 6 and a three-letter name, the span runs from 6 to 9.
                int end = start + day.length();
                if (alarm.isEnabled()) {
                    builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mcontext,R.color.white)), start, end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mcontext,R.color.white)), start, end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return builder;
    }

    /**
     * Looks up the row's child views once, when the row is inflated, so that each later bind
     * reuses them without searching the view tree.
     */
    final static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView time;
        final TextView condition_txt;
        final TextView type_ta;
        final TextView label;
        final TextView days;
        RMSwitch switch_alarm_icon;
        ImageView type_img;
        RelativeLayout row_item;
        RelativeLayout row_item_content;
        LinearLayout more_less_lay;

        ViewHolder(View itemView) {
            super(itemView);
            more_less_lay = itemView.findViewById(R.id.more_less_lay);
            type_img = itemView.findViewById(R.id.type_img);
            condition_txt = itemView.findViewById(R.id.condition_txt);
            type_ta = itemView.findViewById(R.id.type_ta);
            time = itemView.findViewById(R.id.ar_time);
            label = itemView.findViewById(R.id.ar_label);
            days = itemView.findViewById(R.id.ar_days);
            switch_alarm_icon = itemView.findViewById(R.id.edit_switch_is_enable);
            row_item = itemView.findViewById(R.id.rel_row_item);
            row_item_content = itemView.findViewById(R.id.rel_row_item_content);
        }
    }
}
