/*
 * Shows a time picker dialog. getInstance stores the starting time in the fragment arguments as
 * milliseconds. onCreateDialog rebuilds a Calendar from that value to seed the hour and minute.
 * onTimeSet forwards the picked time with the fragment's tag, so one activity can tell several
 * pickers apart.
 */
package com.miritec.android.reminders;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * A time picker dialog that starts at the given time and hands the picked time, with its own tag,
 * to the activity (a TimePickerListener).
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    public interface TimePickerListener {
        void onTimeSet(String tag, int hour, int minute);
    }

    public static TimePickerFragment getInstance(Calendar time) {
        TimePickerFragment fragment = new TimePickerFragment();
        Bundle args = new Bundle();
        // Kept in the argument bundle rather than a field, so the starting time is still there
        // when the fragment is recreated.
        args.putLong("time", time.getTimeInMillis());
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(getArguments().getLong("time"));
        // HOUR_OF_DAY runs from 0 to 23, and the clock style follows the device's 24-hour setting.
        // So 17:30 shows as 5:30 PM on a 12-hour device, while onTimeSet still reports the hour in
        // 0 to 23.
        return new TimePickerDialog(getActivity(), this, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE),
                DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // When the host activity does not implement TimePickerListener, the picked time is dropped
        // without notice.
        if (getActivity() instanceof TimePickerListener) {
            ((TimePickerListener) getActivity()).onTimeSet(getTag(), hourOfDay, minute);
        }
    }
}
