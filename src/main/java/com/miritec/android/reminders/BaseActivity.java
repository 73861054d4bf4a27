/*
 * onCreate sets the user and the circle first, then binds the views and loads the circle's
 * members, since the pickers and the member count read them. The form's state lives in
 * package-visible fields that subclasses fill and read directly. Each picker result in
 * onActivityResult updates one field, calls its hook and redraws one row. The base hooks and save
 * do nothing, so a subclass that overrides none of them only displays the picks.
 */
package com.miritec.android.reminders;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.models.gson.FamilyMember;
import com.miritec.android.models.gson.ReminderLocation;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.utils.DensityUtils;
import com.miritec.android.utils.TimeFormatter;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The form that the create and edit screens share: the title, the time with its repeat option,
 * the location and the members to remind. The time, location and members are picked on their own
 * screens; after each pick the subclass is asked to compare it with what it loaded
 * (checkTimeChanges, checkLocationChanges, checkUsersChanges). Save is offered while the title is
 * not empty.
 */
public abstract class BaseActivity extends NewBaseFragmentActivity {

    /**
     * Each picker's request code; onActivityResult tells results apart by these, so they must stay
     * distinct.
     */
    static final int REQUEST_TIME = 1;
    static final int REQUEST_LOCATION = 2;
    static final int REQUEST_MEMBERS = 3;

    /**
     * Bound in setupViews and null before it.
     */
    EditText titleEditText;
    TextView titleView;
    TextView subtitleView;
    TextView messageView;
    TextView remindWhoView;

    /** Start time in milliseconds; negative while none is set. */
    long startTime = -1;
    /** Repeat option (RecurrenceFormatter); negative while none is set. */
    int repeatOption = -1;
    /**
     * Null while no location is chosen; a picker result without a location name resets it to null.
     */
    ReminderLocation location;
    /**
     * Null until members are picked or a subclass sets it; counted as zero.
     */
    HashSet<String> usersToRemind;
    /**
     * Replaced with a new list on each fetchMembers.
     */
    ArrayList<FamilyMember> members = new ArrayList<FamilyMember>();
    String circleId;
    String currentUserId;
    /**
     * Last enabled state pushed to the options menu, so the menu is rebuilt only when it flips.
     */
    boolean saveEnabled;

    final TextWatcher titleWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each edit re-reads the whole title.
            updateTitle();
        }
    };

    @Override
    public int getLayout() {
        return R.layout.reminder_edit_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // fetchMembers reads circleId, so both ids are set before it.
        currentUserId = UserManager.getInstance(this).getUserId();
        circleId = getIntent().getStringExtra("circle_id");
        if (TextUtils.isEmpty(circleId)) {
            // A missing or empty extra falls back to the active circle.
            circleId = CirclesManager.getInstance(this).getActiveCircleId();
        }
        setupViews();
        fetchMembers();
    }

    /**
     * Finds the form's views and opens the pickers from them.
     */
    protected void setupViews() {
        titleEditText = (EditText) findViewById(R.id.reminder_title_edit);
        titleView = (TextView) findViewById(R.id.reminder_title);
        subtitleView = (TextView) findViewById(R.id.reminder_date);
        messageView = (TextView) findViewById(R.id.reminder_location);
        remindWhoView = (TextView) findViewById(R.id.reminder_remind_who);

        // Removing first keeps a repeated setupViews call from attaching the watcher twice and
        // running updateTitle twice per edit.
        titleEditText.removeTextChangedListener(titleWatcher);
        titleEditText.addTextChangedListener(titleWatcher);
        subtitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes -1 for a time or a repeat option not yet set.
                DateTimePickerActivity.startPickerForResult(BaseActivity.this, REQUEST_TIME, startTime, repeatOption);
            }
        });
        messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationPickerActivity.start(BaseActivity.this, REQUEST_LOCATION, location);
            }
        });
        remindWhoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty set stands in for null, but it is not stored back into usersToRemind.
                RemindMembersActivity.start(BaseActivity.this, REQUEST_MEMBERS, members,
                        usersToRemind == null ? new HashSet<String>() : usersToRemind);
            }
        });
    }

    /**
     * The members of the screen's circle.
     */
    protected void fetchMembers() {
        members = new ArrayList<FamilyMember>();
        // With no circle the list stays empty, and updateRemindWho then shows everyone for any
        // count.
        if (!TextUtils.isEmpty(circleId)) {
            members.addAll(DensityUtils.getMembersForCircle(this, circleId));
        }
    }

    /**
     * Tells the user that the reminder cannot be shown and closes the screen.
     */
    protected void showError(int messageId) {
        Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
        // Cancelled before finish so the caller sees the failure.
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Empty in the base; subclasses supply saving and the change checks.
     */
    protected void save() {
    }

    protected void checkTimeChanges() {
    }

    protected void checkLocationChanges() {
    }

    protected void checkUsersChanges() {
    }

    void updateTitle() {
        // Trimmed, so a title of spaces keeps save disabled and the header shows no padding.
        String title = titleEditText.getText().toString().trim();
        titleView.setText(title);
        boolean enabled = !TextUtils.isEmpty(title);
        // Typing a, then ab, invalidates the menu once, on the first letter.
        if (enabled != saveEnabled) {
            saveEnabled = enabled;
            invalidateOptionsMenu();
        }
    }

    void updateDate() {
        // Zero and negative times both show the no-time text.
        if (startTime > 0) {
            subtitleView.setText(getString(R.string.reminder_time_text, TimeFormatter.format(this, startTime),
                    RecurrenceFormatter.getInstance(this).getIntervalText(repeatOption)));
        } else {
            subtitleView.setText(R.string.reminder_no_time);
        }
    }

    void updateLocation() {
        if (location == null) {
            messageView.setText(R.string.reminder_no_location);
        } else if (location.getTransitionAlert() == 2) {
            messageView.setText(getString(R.string.reminder_leaving_text, location.getName()));
        } else {
            messageView.setText(getString(R.string.reminder_arriving_text, location.getName()));
        }
    }

    void updateRemindWho() {
        int count = usersToRemind == null ? 0 : usersToRemind.size();
        // Three of three selected shows everyone and two of three shows the member count; more
        // selected than members also shows everyone.
        if (count >= members.size()) {
            remindWhoView.setText(R.string.reminder_remind_everyone);
        } else {
            remindWhoView.setText(getString(R.string.reminder_remind_members, count));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one without data, keeps the old values and calls no hook.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_TIME:
                // A missing time gives -1 (unset), but a missing repeat option gives 0, not -1.
                startTime = data.getLongExtra("start_time", -1);
                repeatOption = data.getIntExtra("recurring_interval", 0);
                // The hook runs before the row is redrawn, with the new values already stored.
                checkTimeChanges();
                updateDate();
                break;
            case REQUEST_LOCATION:
                // No location_name extra means the location was cleared in the picker.
                if (data.hasExtra("location_name")) {
                    ReminderLocation picked = new ReminderLocation();
                    picked.setName(data.getStringExtra("location_name"));
                    picked.setLatLong(data.getDoubleExtra("location_latitude", 0),
                            data.getDoubleExtra("location_longitude", 0));
                    picked.setTransitionAlert(data.getIntExtra("location_transition", 1));
                    location = picked;
                } else {
                    location = null;
                }
                checkLocationChanges();
                updateLocation();
                break;
            case REQUEST_MEMBERS:
                @SuppressWarnings("unchecked")
                HashSet<String> selected = (HashSet<String>) data.getSerializableExtra("reminder_selected_users");
                if (selected != null) {
                    usersToRemind = selected;
                    checkUsersChanges();
                    updateRemindWho();
                }
                break;
        }
    }
}
