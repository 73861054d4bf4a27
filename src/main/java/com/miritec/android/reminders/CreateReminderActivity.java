/*
 * Screen for composing a new reminder in the active circle. onCreate reads the circle id, sets up
 * the views, fetches the circle members and marks every member to be reminded by default. The
 * title, start time, location, repeat option and selected users live in fields shared with the
 * base activity. save checks that there is a title and that a time or a place is present, then
 * builds a ReminderData with the selected member ids and the device time zone. It starts a
 * CreateReminderTask and closes the screen without waiting for the task.
 */
package com.miritec.android.reminders;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.models.gson.FamilyMember;
import com.miritec.android.models.gson.ReminderData;
import com.miritec.android.utils.Analytics;
import com.miritec.android.utils.DensityUtils;
import com.miritec.android.utils.KeyboardUtils;
import com.miritec.android.utils.Logger;

import java.util.HashSet;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;

public class CreateReminderActivity extends BaseActivity {

    /**
     * Builds a two-entry task stack, the parent screen and then this one, so going back from here
     * returns to the parent even when the screen is started from elsewhere. SINGLE_TOP reuses an
     * instance that is already on top.
     */
    public static void startWithBackStack(Activity activity) {
        Intent intent = new Intent(activity, CreateReminderActivity.class);
        intent.addFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Intent parentIntent = ReminderIntentFactory.createParentIntent(activity);

        TaskStackBuilder.create(activity)
                .addNextIntent(parentIntent)
                .addNextIntent(intent)
                .startActivities();

        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Plain start for callers that want a result code back; no parent stack is built.
     */
    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, CreateReminderActivity.class), requestCode);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set title.
        getSupportActionBar().setTitle(getString(R.string.reminder_new));

        // Get current circle.
        circleId = CirclesManager.getInstance(this).getActiveCircleId();

        // Without an active circle only the error is shown, and views, members and the keyboard
        // are not set up.
        if (TextUtils.isEmpty(circleId)) {
            Logger.error("CreateReminderActivity", "Error! No circle id passed!");
            showError(R.string.reminders_error_loading_alert);
        } else {
            // Set views.
            setupViews();

            // Default at everyone.
            remindWhoView.setText(R.string.reminder_remind_everyone);
            // A repeat option of 0 is the starting state, paired with the "everyone" label.
            repeatOption = 0;

            fetchMembers();
            int count = members.size();
            // Null members are skipped, so the set can hold fewer ids than the member list has
            // entries.
            usersToRemind = new HashSet<String>();
            for (int i = 0; i < count; i++) {
                FamilyMember familyMember = members.get(i);
                if (familyMember != null) {
                    usersToRemind.add(familyMember.getId());
                }
            }

            // The keyboard opens on the title field only on the success path.
            KeyboardUtils.showKeyboard(titleEditText);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.save_menu, menu);
        MenuItem item = menu.findItem(R.id.action_save);
        item.setTitle(R.string.btn_save);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.action_save);
        // The save action is visible only while saveEnabled is true, and this is checked again
        // each time the menu is prepared.
        item.setVisible(saveEnabled);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        boolean consumed = false;

        int id = item.getItemId();
        if (id == R.id.action_save) {
            save();
            consumed = true;
        }

        // Only the save item is consumed here, although the base handler has already run for every
        // item.
        return consumed;
    }

    @Override
    protected void save() {
        super.save();
        String title = titleEditText.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            Toast.makeText(this, R.string.reminder_add_title_empty_text, Toast.LENGTH_SHORT).show();
            return;
        }

        // A reminder needs either a time or a place; a startTime of 0 or less counts as no time.
        if (startTime <= 0 && location == null) {
            Logger.error("CreateReminderActivity", "Error! A default start time or a location should have been saved");
            Toast.makeText(this, R.string.reminders_location_and_date_missing_message, Toast.LENGTH_SHORT).show();
            Analytics.trackEvent("reminder-error-timeloc");
            return;
        }

        // Get the list of users to be reminded.
        JSONArray usersToRemindJsonArray = null;
        // Ids are copied in the order of the member list, not the set's order. For example,
        // members A, B and C with B and C selected give [B, C].
        String[] selectedMemberIds = new String[usersToRemind.size()];

        int k = 0;
        for (FamilyMember familyMember : members) {
            if (usersToRemind.contains(familyMember.getId())) {
                selectedMemberIds[k] = familyMember.getId();
                k++;
            }
        }

        // Convert to JSONArray.
        usersToRemindJsonArray = DensityUtils.toJsonArray(selectedMemberIds);

        // Get singleton objects.
        CirclesManager circleStore = CirclesManager.getInstance(this);
        UserManager userManager = UserManager.getInstance(this);
        // The device's default time zone id at save time is stored with the reminder.
        String timezone = TimeZone.getDefault().getID();

        // Construct a ReminderData.
        ReminderData reminderData = new ReminderData();
        reminderData.setTitle(title);
        // startTime is in milliseconds and the reminder takes seconds, e.g. 1500000000000 ms
        // becomes 1500000000. A time of 0 or less is omitted.
        if (startTime > 0) {
            reminderData.setStartDateTime(startTime / 1000);
        }
        reminderData.setRepeatOption(repeatOption);
        // The location can be null here when a start time was given instead.
        reminderData.setLocationData(location);
        reminderData.setUsersToRemind(usersToRemindJsonArray);
        reminderData.setTimeZone(timezone);

        // Execute the task to create a new reminder.
        new CreateReminderTask(this, reminderData, circleStore, userManager).start();

        // Analytics.
        Analytics.trackEvent("reminder-add");

        // Close activity.
        KeyboardUtils.hideKeyboard(this, titleEditText.getWindowToken());
        // The screen closes right after the task starts, so the outcome of creating the reminder
        // is not reported on this screen.
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the reverse slide so that leaving mirrors the entry animation.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

}
