package com.miritec.android.reminders;

import android.content.Context;

import com.belroria.android.friendlocator.R;

/**
 * Repeat options of a reminder: 0 does not repeat, 1 daily, 2 on weekdays, 3 weekly, 4 monthly and
 * 5 yearly. The server names them by ReminderData's recurrence values; the screens show the texts
 * of the array reminder_repeat_intervals, in the same order.
 */
public class RecurrenceFormatter {

    private static final String[] RECURRENCES = {
            null, "daily", "weekdays", "weekly", "monthly", "yearly"
    };

    private static RecurrenceFormatter instance;

    private final String[] intervalTexts;

    private RecurrenceFormatter(Context context) {
        intervalTexts = context.getResources().getStringArray(R.array.reminder_repeat_intervals);
    }

    public static synchronized RecurrenceFormatter getInstance(Context context) {
        if (instance == null) {
            instance = new RecurrenceFormatter(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The text shown for a repeat option; an unknown option reads as not repeating.
     */
    public String getIntervalText(int repeatOption) {
        return intervalTexts[repeatOption > 0 && repeatOption < intervalTexts.length ? repeatOption : 0];
    }

    /**
     * The server's recurrence value for a repeat option, or null when it does not repeat.
     */
    public static String toRecurrenceString(int repeatOption) {
        return repeatOption > 0 && repeatOption < RECURRENCES.length ? RECURRENCES[repeatOption] : null;
    }

    /**
     * The repeat option of a server recurrence value; an unknown value does not repeat.
     */
    public static int parseRecurrence(String recurrence) {
        for (int i = 1; i < RECURRENCES.length; i++) {
            if (RECURRENCES[i].equals(recurrence)) {
                return i;
            }
        }
        return 0;
    }
}
