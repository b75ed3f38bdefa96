/*
 * Stand-in for the TimeRangePickerDialog library (com.mcsoft.timerangepickerdialog), which no
 * registry here serves: a dialog with a start and an end time picker; OK hands both times to the
 * activity that shows it, through ISelectedTime.
 */
package com.mcsoft.timerangepickerdialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

public class RangeTimePickerDialog extends DialogFragment {

    public interface ISelectedTime {
        void onSelectedTime(int hourStart, int minuteStart, int hourEnd, int minuteEnd);
    }

    private int radiusDialog = 0;
    private boolean is24HourView = true;
    private int colorBackgroundHeader = android.R.color.darker_gray;
    private int colorTextButton = android.R.color.black;

    public static RangeTimePickerDialog newInstance() {
        return new RangeTimePickerDialog();
    }

    /**
     * colorTabSelected and colorTabUnselected are ignored here, while the library colours its
     * Start and End tabs with them.
     */
    public static RangeTimePickerDialog newInstance(int colorBackgroundHeader, int colorTabSelected,
                                                    int colorTabUnselected, int colorTextButton,
                                                    boolean is24HourView) {
        RangeTimePickerDialog dialog = new RangeTimePickerDialog();
        dialog.setColorBackgroundHeader(colorBackgroundHeader);
        dialog.setColorTextButton(colorTextButton);
        dialog.setIs24HourView(is24HourView);
        return dialog;
    }

    public void setRadiusDialog(int radiusDialog) {
        this.radiusDialog = radiusDialog;
    }

    public void setIs24HourView(boolean is24HourView) {
        this.is24HourView = is24HourView;
    }

    public void setColorBackgroundHeader(int colorBackgroundHeader) {
        this.colorBackgroundHeader = colorBackgroundHeader;
    }

    public void setColorTextButton(int colorTextButton) {
        this.colorTextButton = colorTextButton;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        final TimePicker startPicker = addPicker(content, "Start");
        final TimePicker endPicker = addPicker(content, "End");

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(content)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        ((ISelectedTime) getActivity()).onSelectedTime(startPicker.getHour(), startPicker.getMinute(),
                                endPicker.getHour(), endPicker.getMinute());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFFFFFFFF);
        background.setCornerRadius(radiusDialog * getResources().getDisplayMetrics().density);
        dialog.getWindow().setBackgroundDrawable(background);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                int color = getResources().getColor(colorTextButton, null);
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color);
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(color);
            }
        });
        return dialog;
    }

    private TimePicker addPicker(LinearLayout content, String title) {
        TextView header = new TextView(getActivity());
        header.setText(title);
        header.setTextColor(0xFFFFFFFF);
        header.setPadding(24, 12, 24, 12);
        header.setBackgroundColor(getResources().getColor(colorBackgroundHeader, null));
        TimePicker picker = new TimePicker(getActivity());
        picker.setIs24HourView(is24HourView);
        content.addView(header);
        content.addView(picker);
        return picker;
    }
}
