/*
 * Shows the reminder_repeat_intervals texts as a list in an AlertDialog and passes the tapped
 * position to the host activity when that activity implements RepeatIntervalListener.
 */
package com.miritec.android.reminders;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.belroria.android.friendlocator.R;

/**
 * A list of the repeat options (reminder_repeat_intervals); the picked one goes to the activity (a
 * RepeatIntervalListener).
 */
public class RepeatIntervalFragment extends DialogFragment {

    public interface RepeatIntervalListener {
        void onRepeatIntervalSet(int repeatInterval);
    }

    public static RepeatIntervalFragment getInstance() {
        return new RepeatIntervalFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setItems(R.array.reminder_repeat_intervals, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row's position and is used directly as the repeat
                        // option, so the array's order must match the option numbers (0 does not
                        // repeat, 1 daily, and so on). Without a listening activity the pick is
                        // dropped.
                        if (getActivity() instanceof RepeatIntervalListener) {
                            ((RepeatIntervalListener) getActivity()).onRepeatIntervalSet(which);
                        }
                    }
                })
                .create();
    }
}
