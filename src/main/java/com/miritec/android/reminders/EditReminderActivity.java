/*
 * Shows one stored reminder for editing and saves the user's edits. onCreate reads a local row id
 * or a server id from the intent, and onStart starts a CursorLoader for whichever is set.
 * bindCursor copies the loaded row into the editing state that the activity inherits, unless a
 * value is already set. The check hooks then compare the user's edits with that same row and
 * record the changed column indices in changedFields. save turns those changes into a ReminderData
 * that UpdateReminderThread sends, and completed non-repeating reminders open in a reactivation
 * mode that asks for a new time or location.
 */
package com.miritec.android.reminders;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import android.support.v4.app.TaskStackBuilder;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.communication.http.requests.HttpRequests;
import com.miritec.android.models.gson.FamilyMember;
import com.miritec.android.models.gson.ReminderData;
import com.miritec.android.models.gson.ReminderLocation;
import com.miritec.android.utils.Analytics;
import com.miritec.android.utils.DensityUtils;
import com.miritec.android.utils.KeyboardUtils;
import com.miritec.android.utils.Logger;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;

public class EditReminderActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    private final static String TAG = "EditReminderActivity";

    /**
     * LOADER_ID queries the reminder by local row id and LOADER_ID2 by server id; bindCursor
     * handles both the same way.
     */
    private final static int LOADER_ID = 0;
    private final static int LOADER_ID2 = 1;

    /**
     * The row loaded by bindCursor, already moved to its first record; the check hooks and save
     * read columns from it and return early while it is null or empty.
     */
    private Cursor cursor;
    /**
     * Cleared once any check hook runs against a loaded row, after which onStart no longer calls
     * initLoader.
     */
    private boolean needsLoad = true;

    /**
     * -1 means no local id was passed; bindCursor then fills it from column 0.
     */
    long reminderId = -1;
    String serverId;
    private String creatorId;
    private String title;
    private Long completedTime;

    ViewGroup tipBubbleReactivate;
    private View tipCancelButton;

    private View dividerButtons;
    private TextView deleteButton;
    private View markCompleteButton;

    /**
     * Cursor column indices of edited values: 4 title, 6 start time, 7 repeat option, 8 location,
     * 10 users to remind, and 11 and 12 for a completed reminder. Because it is a set, repeated
     * checks add each column once, and a non-empty set is what makes save send an update.
     */
    HashSet<Integer> changedFields = new HashSet<Integer>();

    /**
     * Opens the screen by local row id and expects a result, sliding in from the right.
     */
    public static void startForResult(Activity parent, int requestCode, long reminderId) {
        Intent intent = new Intent(parent, EditReminderActivity.class);
        intent.putExtra("reminder_id", reminderId);
        parent.startActivityForResult(intent, requestCode);
        parent.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Builds a task stack with the reminders tab beneath this screen, so going back from the
     * editor lands on that tab; SINGLE_TOP reuses an instance already on top.
     */
    public static void startWithBackStack(Activity parent, String serverId, String circleId) {
        Intent intent = createIntent(parent, serverId, circleId);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Intent remindersTabIntent = ReminderIntentFactory.createRemindersTabIntent(parent);
        TaskStackBuilder.create(parent).addNextIntent(remindersTabIntent).addNextIntent(intent).startActivities();
        parent.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public static Intent createIntent(Context context, String reminderServerId, String circleId) {
        Intent intent = new Intent(context, EditReminderActivity.class);
        intent.putExtra("reminder_server_id", reminderServerId);
        intent.putExtra("circle_id", circleId);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();

        // Either extra may be present; the long defaults to -1 when absent.
        reminderId = intent.getLongExtra("reminder_id", -1);
        serverId = intent.getStringExtra("reminder_server_id");

        // With neither id there is no query to run, so the error is shown and the rest of setup,
        // including the view lookups, is skipped.
        if (reminderId < 0 && TextUtils.isEmpty(serverId)) {
            Logger.e(TAG, "Error! Invalid reminder id passed!");
            showError(R.string.reminders_error_loading_alert);
            return;
        }

        if (intent.hasExtra("push_reminder_time_open")) {
            Analytics.track("push-reminder-time-open");
        } else if (intent.hasExtra("push_reminder_time_open")) {
            Analytics.track("push-reminder-location-open");
        }

        // Placeholders that stay until bindCursor fills in the loaded reminder.
        titleView.setText(R.string.loading);
        subtitleView.setText(R.string.loading);
        messageView.setText(R.string.loading);

        dividerButtons = findViewById(R.id.divider_buttons);
        deleteButton = (TextView) findViewById(R.id.delete_button);
        markCompleteButton = findViewById(R.id.mark_complete_button);
        tipBubbleReactivate = (ViewGroup) findViewById(R.id.tip_bubble_reactivate);
        tipCancelButton = findViewById(R.id.tip_cancel);

        getSupportActionBar().setTitle(getString(R.string.reminder_edit_screen_title));
    }

    @Override
    public void onStart() {
        super.onStart();
        if (needsLoad) {
            // A local id takes precedence over a server id when both are present.
            if (reminderId >= 0) {
                getSupportLoaderManager().initLoader(LOADER_ID, null, this);
            } else if (!TextUtils.isEmpty(serverId)) {
                getSupportLoaderManager().initLoader(LOADER_ID2, null, this);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.save_menu, menu);
        MenuItem save = menu.findItem(R.id.action_save);
        save.setTitle(R.string.btn_save);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem save = menu.findItem(R.id.action_save);
        save.setVisible(saveEnabled);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.action_save:
                save();
                handled = true;
                break;
            default:
                break;
        }
        return handled;
    }

    @Override
    protected void checkTimeChanges() {
        // The tip bubble is refreshed before the cursor check, so it reacts to a new time even
        // before the row has loaded.
        updateTipBubble();
        if (cursor == null || cursor.getCount() < 1) {
            return;
        }
        // Determine if the user has made any changes to the reminder parameters.
        needsLoad = false;
        // The stored start time is in seconds and startTime in milliseconds, so a stored 1700
        // matches a startTime of 1,700,000.
        final long storedStartTime = cursor.getLong(6);
        final long storedRepeatOption = cursor.getInt(7);

        if (startTime != storedStartTime * 1000) {
            changedFields.add(6);
        }
        // A negative repeatOption means none is chosen yet, so it is only compared once it is set.
        if (repeatOption >= 0 && repeatOption != storedRepeatOption) {
            changedFields.add(7);
        }
    }

    @Override
    protected void checkLocationChanges() {
        updateTipBubble();
        if (cursor == null || cursor.getCount() < 1) {
            return;
        }

        // Determine if the user has made any changes to the reminder parameters.
        needsLoad = false;
        final String json = cursor.getString(8);
        ReminderLocation loc = HttpRequests.getJsonParser().fromJson(json, ReminderLocation.class);

        // Null-aware comparison: the location counts as changed when exactly one side is null or
        // when equals reports a difference.
        if (location == null ? loc != null : !location.equals(loc))
            changedFields.add(8);
    }

    @Override
    protected void checkUsersChanges() {
        if (cursor == null || cursor.getCount() < 1) {
            return;
        }

        // Determine if the user has made any changes to the reminder parameters.
        needsLoad = false;
        // Column 10 holds a JSON array of user ids; it is compared as a set, so order and
        // duplicate ids do not count as a change.
        final String usersToRemindJson = cursor.getString(10);
        String[] json = null;
        try {
            json = DensityUtils.toStringArray(usersToRemindJson);
        } catch (JSONException e) {
            Logger.e(TAG, "Error! unable to read users to remind!");
        }
        HashSet<String> users = new HashSet<String>();
        for (String u : json) {
            users.add(u);
        }
        if (!users.equals(usersToRemind)) {
            changedFields.add(10);
        }
    }

    @Override
    protected void save() {
        super.save();
        if (cursor == null || cursor.getCount() < 1) {
            Logger.e(TAG, "Cursor for Reminder Data not available!");
            return;
        }

        final String title = titleEditText.getText().toString();
        // Validation runs in order: a non-empty title first, then at least a start time or a
        // location; either failure keeps the screen open.
        if (TextUtils.isEmpty(title)) {
            Toast.makeText(this, R.string.reminder_add_title_empty_text, Toast.LENGTH_SHORT).show();
            return;
        } else if (startTime <= 0 && location == null) {
            Logger.w(TAG, "Error! A default start time or a location should have been saved");
            Toast.makeText(this, R.string.reminders_location_and_date_missing_message, Toast.LENGTH_SHORT).show();
            Analytics.track("reminder-error-timeloc");
            return;
        }

        // this.title is the stored title from column 4, which the local variable shadows.
        if (!title.equals(this.title)) {
            changedFields.add(4);
        }
        // A completed reminder also marks columns 11 and 12 as changed
        if (completedTime != null) {
            changedFields.add(11);
            changedFields.add(12);
        }

        // With no changes, no update is sent, but the keyboard is still hidden and the screen
        // still closes.
        if (changedFields.size() > 0) {
            ReminderHelper.prepareUpdate(this);

            // Only ids that belong to a current member are copied, in the order of members.
            final String[] arr = new String[usersToRemind.size()];
            int userCount = 0;

            for (FamilyMember familyMember : members) {
                if (usersToRemind.contains(familyMember.getId())) {
                    arr[userCount++] = familyMember.getId();
                }
            }

            final JSONArray toRemind = DensityUtils.toJsonArray(arr);

            ReminderData data = new ReminderData();
            data.setServerId(serverId);
            data.setTitle(title);
            // Milliseconds go back to seconds, so 1,700,000 ms is sent as 1700; a startTime of 0
            // or less means no time and is sent as null.
            if (startTime > 0) {
                data.setStartDateTime(startTime / 1000);
            } else {
                data.setStartDateTime(null);
            }
            data.setRepeatOption(repeatOption);
            data.setLocationData(location);
            data.setUsersToRemind(toRemind);

            // The update runs on its own thread, and the activity finishes without waiting for it.
            new UpdateReminderThread(this, data).start();

            // Analytics
            Analytics.track("reminder-update");
        }

        KeyboardUtils.hideKeyboard(this, titleEditText.getWindowToken());
        finish();
    }

    @Override
    public void onBackPressed() {
        // The reverse slide matches the one used when the screen opened.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle data) {
        Uri uri;
        CursorLoader loader = null;
        switch (id) {
            case LOADER_ID:
                // Looks up a single row by appending the local id to the content URI.
                uri = ContentUris.withAppendedId(RemindersContract.RemindersTable.CONTENT_URI, reminderId);
                loader = new CursorLoader(this, uri, RemindersContract.PROJECTION, null, null, null);
                break;
            case LOADER_ID2:
                TextUtils.isEmpty(serverId);
                // Looks up the row by its serverId column, with the id passed as a bound argument
                // rather than joined into the SQL.
                final String selection = "serverId=?";
                final String cArgs[] = {serverId};
                loader = new CursorLoader(this, RemindersContract.RemindersTable.CONTENT_URI, RemindersContract.PROJECTION,
                        selection, cArgs, null);
                break;
            default:
                break;
        }
        // Returns null for an unknown loader id.
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        bindCursor(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    public void bindCursor(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case LOADER_ID:
            case LOADER_ID2:
                // moveToFirst both checks for a row and positions the cursor on it; an empty
                // result shows the error and leaves the previous cursor in place.
                if (data == null || !data.moveToFirst()) {
                    showError(R.string.reminders_error_loading_alert);
                    return;
                }

                cursor = data;

                // Fills whichever identifier was not passed in, so either launch path ends up with
                // both the local and the server id.
                if (reminderId < 0)
                    reminderId = data.getLong(0);

                if (serverId == null)
                    serverId = data.getString(1);

                title = data.getString(4);
                creatorId = data.getString(3);
                // A null start time stays null rather than becoming 0.
                Long storedStartTime = data.isNull(6) ? null : Long.valueOf(data.getLong(6));
                final int storedRepeatOption = data.getInt(7);
                final String json = data.getString(8);
                final String usersToRemindJson = data.getString(10);
                completedTime = data.isNull(11) ? null : Long.valueOf(data.getLong(11));

                // Repeat values 1 through 5 count as repeating. For example, a stored 3 means even
                // a completed reminder gets its fields filled in.
                final boolean repeat = storedRepeatOption > 0 && storedRepeatOption < 6;
                // Only values still unset are filled (startTime below 0, repeatOption below 0,
                // location null), so a reload does not overwrite choices already made. A completed
                // non-repeating reminder gets none of them, which leaves the user to pick a new
                // time or location.
                if (completedTime == null || repeat) {
                    if (startTime < 0 && storedStartTime != null)
                        startTime = storedStartTime.longValue() * 1000;

                    if (repeatOption < 0)
                        repeatOption = storedRepeatOption;

                    if (location == null) {
                        final ReminderLocation loc = HttpRequests.getJsonParser()
                                .fromJson(json, ReminderLocation.class);
                        location = loc;
                    }
                } else {
                    Logger.w(TAG, "### Completed reminder... going to reactivation mode...");
                }

                // Filled only once, keeping stored ids that match a current member. For example,
                // stored ["a","b"] with members a and c gives {a}.
                if (usersToRemind == null) {
                    String[] usersToRemindArr = null;
                    try {
                        usersToRemindArr = DensityUtils.toStringArray(usersToRemindJson);
                    } catch (JSONException e) {
                        Logger.e(TAG, "Error! unable to read users to remind!");
                    }
                    usersToRemind = new HashSet<String>();
                    HashSet<String> memberSet = new HashSet<String>();
                    for (FamilyMember f : members) {
                        memberSet.add(f.getId());
                    }
                    for (String s : usersToRemindArr) {
                        Logger.w(TAG, "   " + s);
                        if (memberSet.contains(s)) {
                            usersToRemind.add(s);
                        }
                    }
                }

                // The watcher is detached while the text is set, so filling in the stored title
                // does not trigger titleWatcher.
                titleEditText.removeTextChangedListener(titleWatcher);
                titleEditText.setText(title);
                titleEditText.addTextChangedListener(titleWatcher);
                updateTitle();
                updateLocation();
                updateDate();
                updateButtons();
                updateTipBubble();
                break;
        }
    }

    /**
     * Mark complete and its divider show for active or repeating reminders, and are hidden for a
     * completed one-off. Delete shows only when the creator id equals the current user, and it
     * also shows the divider.
     */
    private void updateButtons() {
        final boolean repeat = repeatOption > 0 && repeatOption < 6;
        if (completedTime == null || repeat) {
            markCompleteButton.setVisibility(View.VISIBLE);
            dividerButtons.setVisibility(View.VISIBLE);
            markCompleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    markComplete();
                }
            });
        } else {
            markCompleteButton.setVisibility(View.GONE);
            dividerButtons.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(creatorId) && creatorId.equals(currentUserId)) {
            dividerButtons.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteReminder();
                }
            });
        }
    }

    /**
     * Acts only on completed non-repeating reminders. The reactivation tip shows while neither a
     * start time nor a location is set and hides once either is chosen, and its cancel button
     * closes the screen.
     */
    private void updateTipBubble() {
        final boolean repeat = repeatOption > 0 && repeatOption < 6;
        if (completedTime == null || repeat) {
            return;
        }

        if (startTime <= 0 && location == null) {
            tipBubbleReactivate.setVisibility(View.VISIBLE);
            tipCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditReminderActivity.this.finish();
                }
            });
        } else {
            tipBubbleReactivate.setVisibility(View.GONE);
        }
    }

    /**
     * The delete runs on its own thread, and the screen closes at once.
     */
    final void deleteReminder() {
        new DeleteReminderThread(this).start();
        finish();
    }

    /**
     * Completion runs on its own thread, and the screen closes at once with RESULT_CANCELED as the
     * result that startForResult callers receive.
     */
    final void markComplete() {
        new CompleteReminderThread(this).start();

        // Analytics
        Analytics.track("reminder-markdone");

        Toast.makeText(this, R.string.reminders_completed, Toast.LENGTH_LONG).show();
        setResult(RESULT_CANCELED);
        finish();
    }

}
