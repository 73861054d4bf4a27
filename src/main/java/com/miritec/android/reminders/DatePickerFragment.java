/*
 * Shows a date picker dialog. getInstance stores the starting time in the fragment arguments as
 * milliseconds. onCreateDialog rebuilds a Calendar from that value to seed the year, month and
 * day. onDateSet forwards the picked date with the fragment's tag, so one activity can tell
 * several pickers apart.
 */
package com.miritec.android.reminders;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * A date picker dialog that starts at the given time and hands the picked date, with its own tag,
 * to the activity (a DatePickerListener).
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public interface DatePickerListener {
        void onDateSet(String tag, int year, int month, int day);
    }

    public static DatePickerFragment getInstance(Calendar time) {
        DatePickerFragment fragment = new DatePickerFragment();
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
        // Calendar.MONTH is zero-based (January is 0), as DatePickerDialog expects, so onDateSet
        // also reports the month zero-based.
        return new DatePickerDialog(getActivity(), this, time.get(Calendar.YEAR), time.get(Calendar.MONTH),
                time.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // When the host activity does not implement DatePickerListener, the picked date is dropped
        // without notice.
        if (getActivity() instanceof DatePickerListener) {
            ((DatePickerListener) getActivity()).onDateSet(getTag(), year, month, dayOfMonth);
        }
    }
}
