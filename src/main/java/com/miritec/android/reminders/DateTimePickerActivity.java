/*
 * Lets the user pick a start date, a start time and a repeat interval, then returns them to the
 * caller as an activity result. The caller passes the current start time and interval as extras. A
 * positive start time is shown as given and also enables the delete button; otherwise a default
 * start is computed from the current time. The date, time and interval dialogs report back through
 * the three listener callbacks, which update the shared Calendar and the interval field. The save
 * action returns both values with RESULT_OK, while delete returns a start time of 0 and an
 * interval of 0.
 */
package com.miritec.android.reminders;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.utils.Analytics;
import com.miritec.android.utils.Logger;
import com.miritec.android.utils.TimeFormatter;

import java.util.Calendar;

public class DateTimePickerActivity extends NewBaseFragmentActivity
        implements DatePickerFragment.DatePickerListener, TimePickerFragment.TimePickerListener, RepeatIntervalFragment.RepeatIntervalListener {

    private TextView startDateView;
    private TextView startTimeView;

    private View buttonDivider;
    private TextView deleteButton;
    private TextView repeatIntervalView;

    /**
     * The single Calendar that every picker and label reads and writes; it holds the time returned
     * on save.
     */
    Calendar selectedTime;
    /**
     * 0 means no repeat; only a positive value from the caller replaces it.
     */
    int recurringInterval;

    /**
     * Passing a start time of 0 or less opens the picker without the delete button.
     */
    public static void startPickerForResult(Activity activity, int requestCode, long startTime, int recurringInterval) {
        Intent intent = new Intent(activity, DateTimePickerActivity.class);
        intent.putExtra("start_time", startTime);
        intent.putExtra("recurring_interval", recurringInterval);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_fragment_container;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set title
        getSupportActionBar().setTitle(getString(R.string.reminder_date_time_picker_title));

        // Add the common parts
        ViewGroup root = (ViewGroup) findViewById(R.id.fragment);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.reminder_date_time_picker_fragment, root, true);

        // Find views
        startDateView = (TextView) view.findViewById(R.id.start_date);
        startTimeView = (TextView) view.findViewById(R.id.start_time);
        repeatIntervalView = (TextView) view.findViewById(R.id.repeat_interval);

        // Listen to view clicks
        startDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerFragment datePicker = DatePickerFragment.getInstance(selectedTime);
                datePicker.show(getSupportFragmentManager(), "start_date");
            }
        });
        startTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerFragment datePicker = TimePickerFragment.getInstance(selectedTime);
                // The time dialog is shown under the "start_date" tag, the same tag onTimeSet
                // checks, so its result is accepted.
                datePicker.show(getSupportFragmentManager(), "start_date");
            }
        });
        repeatIntervalView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RepeatIntervalFragment repeatIntervalFragment = RepeatIntervalFragment.getInstance();
                repeatIntervalFragment.show(getSupportFragmentManager(), "repeatInterval");
            }
        });

        // Set values based on passed data
        recurringInterval = 0;
        selectedTime = Calendar.getInstance();
        Bundle arguments = getIntent().getExtras();
        // Start time
        long startTime = arguments.getLong("start_time", -1);
        // A missing extra reads as -1 and falls back to a default start derived from the current
        // time.
        if (startTime > 0) {
            selectedTime.setTimeInMillis(startTime);
        } else {
            selectedTime.setTimeInMillis(TimeFormatter.getDefaultStartTime(System.currentTimeMillis()));
        }
        // Recurring interval
        int recurringInterval = arguments.getInt("recurring_interval", -1);
        // A local variable of the same name shadows the field, so a zero or negative value leaves
        // the field at 0.
        if (recurringInterval > 0) {
            this.recurringInterval = recurringInterval;
        }

        RecurrenceFormatter recurrenceFormatter = RecurrenceFormatter.getInstance(this);
        repeatIntervalView.setText(recurrenceFormatter.getIntervalText(this.recurringInterval));

        // Fetch delete buttons and their containers.
        buttonDivider = view.findViewById(R.id.divider_buttons);
        deleteButton = (TextView) view.findViewById(R.id.delete_button);

        // Delete button related view management.
        if (startTime > 0) { // Reminder time is already set. Show delete button.
            // Listen to button click.
            deleteButton.setOnClickListener(deleteClickListener);
        } else { // No reminder time is set. Hide delete button and divider.
            buttonDivider.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Labels refresh on every start, so they match selectedTime when the user returns to the
        // screen.
        updateTimeLabels();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.save_menu, menu);
        MenuItem item = menu.findItem(R.id.action_save);
        item.setTitle(R.string.done);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;

        int id = item.getItemId();
        if (id == R.id.action_save) {
            Logger.debug("DateTimePickerActivity", "Options: action save");

            // Save state
            Intent intent = new Intent();
            // Returned under the same extra keys the picker was started with, so the caller reads
            // both results the way it wrote them.
            intent.putExtra("start_time", selectedTime.getTimeInMillis());
            intent.putExtra("recurring_interval", recurringInterval);

            setResult(RESULT_OK, intent);
            finish();

            Analytics.trackEvent("reminder-time-set");
            // Intervals 1 through 5 count as recurring; 0 and values of 6 or more record only the
            // time event.
            if (recurringInterval > 0 && recurringInterval < 6) {
                Analytics.trackEvent("reminder-recurring-set");
            }

            consumed = true;
        }

        if (!consumed) {
            // Any other item, such as Home, is passed on to the base activity.
            consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    @Override
    public void onDateSet(String tag, int year, int month, int day) {
        // Only the "start_date" tag is handled; a null or different tag leaves the time unchanged.
        if (tag == null) return;
        if (tag.equals("start_date")) {
            // Update date
            selectedTime.set(Calendar.YEAR, year);
            // Calendar.MONTH is zero-based, so the month must arrive in that form, for example 0
            // for January.
            selectedTime.set(Calendar.MONTH, month);
            selectedTime.set(Calendar.DAY_OF_MONTH, day);

            // Make sure selected date time is in the future
            if (System.currentTimeMillis() > selectedTime.getTimeInMillis()) {
                selectedTime.setTimeInMillis(System.currentTimeMillis());
            }

            updateTimeLabels();
        }
    }

    @Override
    public void onTimeSet(String tag, int hour, int minute) {
        if (tag == null) return;
        if (tag.equals("start_date")) {
            // Update time
            selectedTime.set(Calendar.HOUR_OF_DAY, hour);
            // Only hour and minute change; the Calendar's seconds and milliseconds stay as they
            // were.
            selectedTime.set(Calendar.MINUTE, minute);

            // Make sure selected date time is in the future
            if (System.currentTimeMillis() > selectedTime.getTimeInMillis()) {
                // For example, choosing 08:30 on today's date at 10:00 resets the time to now
                // instead of moving it to tomorrow.
                selectedTime.setTimeInMillis(System.currentTimeMillis());
            }

            updateTimeLabels();
        }
    }

    private void updateTimeLabels() {
        startDateView.setText(TimeFormatter.formatDate(this, selectedTime));
        startTimeView.setText(TimeFormatter.formatTime(this, selectedTime));
    }

    @Override
    public void onRepeatIntervalSet(int repeatInterval) {
        RecurrenceFormatter recurrenceFormatter = RecurrenceFormatter.getInstance(this);
        // The field is stored before the label is set, so the label shows the new interval.
        this.recurringInterval = repeatInterval;
        repeatIntervalView.setText(recurrenceFormatter.getIntervalText(recurringInterval));
    }

    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Remove data and ask parent to remove it as well.
            Intent intent = new Intent();
            // Resets the calendar to epoch 0, so the result carries no time.
            selectedTime.setTimeInMillis(0);
            // Epoch 0 reads back as a start time of 0, which the date check in the creating screen
            // treats as no time; the interval of 0 means no repeat.
            intent.putExtra("start_time", selectedTime.getTimeInMillis());
            intent.putExtra("recurring_interval", 0);
            // Delete also reports RESULT_OK, so a caller can tell delete from save only by the
            // start time of 0.
            setResult(RESULT_OK, intent);
            finish();
        }
    };
}
