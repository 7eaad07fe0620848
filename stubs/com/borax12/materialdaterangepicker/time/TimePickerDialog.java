/*
 * Stand-in for the material date range picker's time range dialog (not served by any registry):
 * a start and an end time on two platform time pickers; OK hands both to the listener.
 */
package com.borax12.materialdaterangepicker.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;

public class TimePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int startHour, int startMinute, int endHour, int endMinute);
    }

    private OnTimeSetListener mListener;
    private DialogInterface.OnCancelListener mOnCancelListener;
    private int mStartHour, mStartMinute, mEndHour, mEndMinute;
    private boolean mIs24HourMode;

    public static TimePickerDialog newInstance(OnTimeSetListener listener, int startHour, int startMinute,
                                               boolean is24HourMode, int endHour, int endMinute) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.mListener = listener;
        dialog.mStartHour = startHour;
        dialog.mStartMinute = startMinute;
        dialog.mIs24HourMode = is24HourMode;
        dialog.mEndHour = endHour;
        dialog.mEndMinute = endMinute;
        return dialog;
    }

    public void setStartTime(int hour, int minute) {
        mStartHour = hour;
        mStartMinute = minute;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        mOnCancelListener = onCancelListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final RadialPickerLayout start = createPicker(mStartHour, mStartMinute);
        final RadialPickerLayout end = createPicker(mEndHour, mEndMinute);
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(start);
        layout.addView(end);
        return new AlertDialog.Builder(getActivity())
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        mListener.onTimeSet(start, start.getHour(), start.getMinute(), end.getHour(), end.getMinute());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.cancel();
                    }
                })
                .create();
    }

    private RadialPickerLayout createPicker(int hour, int minute) {
        RadialPickerLayout picker = new RadialPickerLayout(getActivity());
        picker.setIs24HourView(mIs24HourMode);
        picker.setHour(hour);
        picker.setMinute(minute);
        return picker;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mOnCancelListener != null) {
            mOnCancelListener.onCancel(dialog);
        }
    }
}
