/*
 * Shows up to three emergency-contact slots for one circle, plus a button that opens a panic
 * countdown dialog. onStart resolves the user id and the circle id (from the intent extra,
 * otherwise the active circle), starts the loader and requests a sync. ContactsCursorLoader reads
 * the contacts in the background, and onLoadFinished stores the result in the shared cursor field
 * and redraws the slots. Circle-switch and sync broadcasts restart the loader. Tapping a filled
 * slot confirms and then marks that row deleted; tapping an empty slot opens the selector. Every
 * reader uses fixed cursor columns: 0 row id, 4 name, 5 email, 6 phones JSON, 7 emails JSON, 8
 * avatar URL, 9 invite status, 10 lookup key.
 */
package com.miritec.android.emergency_contacts.ui;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.UserManager;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.emergency_contacts.ContactsSyncService;
import com.miritec.android.emergency_contacts.EmergencyContactsDbHelper;
import com.miritec.android.emergency_contacts.PanicCountdownDialogFragment;
import com.miritec.android.first_user_experience.Contact;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.shared.ui.MainMapActivity;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.android.shared.views.ContactAvatarView;
import com.miritec.utils360.error_handling.Preconditions;

import java.util.ArrayList;

import org.json.JSONException;

public class HelpAlertActivity
extends NewBaseFragmentActivity
implements LoaderManager.LoaderCallbacks<Cursor> {

    private final String TAG = "HelpAlertActivity";

    /**
     * Each view array has length 3 and is indexed by slot number; all of them are filled in
     * onCreate.
     */
    private ContactAvatarView[] avatarViews;
    private TextView[] nameViews;
    private TextView[] statusViews;
    private View[] dottedLines;
    private View[] arrows;
    private View sendButton;
    private View pulseView;

    private Drawable blankAvatar;
    private Drawable defaultAvatar;
    private Drawable addIcon;
    private Drawable removeIcon;

    private String userId;
    private String circleId;

    /**
     * One id is used to init, restart and destroy the same loader.
     */
    private static final int LOADER_ID = 1000;

    public static void launch(Context context) {
        MainMapActivity.startActivityWithBackStack(context, HelpAlertActivity.class);
    }

    /**
     * Opens with a slide-in from the right; onBackPressed plays the reverse slide.
     */
    public static void launchWithTransition(Activity activity) {
        Intent intent = new Intent(activity, HelpAlertActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * contactFilled[i] is true when slot i shows a contact. refreshContacts sets it, and
     * onContactClicked reads it to choose between delete and add.
     */
    private boolean[] contactFilled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Metrics.logEvent("emergency_contacts_main_view");
        getSupportActionBar().setTitle(R.string.help_alert_title);
        contactFilled = new boolean[3];

        avatarViews = new ContactAvatarView[3];
        avatarViews[0]= (ContactAvatarView) findViewById(R.id.contact_1_avatar);
        avatarViews[1]= (ContactAvatarView) findViewById(R.id.contact_2_avatar);
        avatarViews[2]= (ContactAvatarView) findViewById(R.id.contact_3_avatar);
        avatarViews[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContactClicked(0);
            }
        });
        avatarViews[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContactClicked(1);
            }
        });
        avatarViews[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContactClicked(2);
            }
        });

        nameViews = new TextView[3];
        nameViews[0] = (TextView) findViewById(R.id.contact_1_name);
        nameViews[1] = (TextView) findViewById(R.id.contact_2_name);
        nameViews[2] = (TextView) findViewById(R.id.contact_3_name);
        // Placeholder labels are formatted with the slot number 1 to 3 and stay until the loader
        // delivers data.
        nameViews[0].setText(getString(R.string.contact_, 1));
        nameViews[1].setText(getString(R.string.contact_, 2));
        nameViews[2].setText(getString(R.string.contact_, 3));

        statusViews = new TextView[3];
        statusViews[0] = (TextView) findViewById(R.id.contact_1_status);
        statusViews[1] = (TextView) findViewById(R.id.contact_2_status);
        statusViews[2] = (TextView) findViewById(R.id.contact_3_status);

        dottedLines = new View[3];
        dottedLines[0] = findViewById(R.id.dotted_line_1);
        dottedLines[1] = findViewById(R.id.dotted_line_2);
        dottedLines[2] = findViewById(R.id.dotted_line_3);

        // Lines start inactive, so the first setSlotState call with isFilledUp true runs the fade
        // that activates them.
        dottedLines[0].setActivated(false);
        dottedLines[1].setActivated(false);
        dottedLines[2].setActivated(false);

        arrows = new View[3];

        arrows[0] = findViewById(R.id.arrow_1);
        arrows[1] = findViewById(R.id.arrow_2);
        arrows[2] = findViewById(R.id.arrow_3);
        // Arrows start inactive for the same reason, so the first empty slot animates its arrow
        // in.
        arrows[0].setActivated(false);
        arrows[1].setActivated(false);
        arrows[2].setActivated(false);

        sendButton = findViewById(R.id.send_help_alert_button);
        pulseView = findViewById(R.id.help_alert_button_pulse);

        Resources res = getResources();
        // Each drawable is loaded once and shared by all three slots.
        blankAvatar = res.getDrawable(R.drawable.blank_ec_avatar);
        defaultAvatar = res.getDrawable(R.drawable.default_ec_avatar);
        addIcon = res.getDrawable(R.drawable.add_ec_icon);
        removeIcon = res.getDrawable(R.drawable.remove_ec_icon);

    }

    @Override
    public void onStart() {
        super.onStart();

        UserManager userManager = UserManager.getInstance(HelpAlertActivity.this);
        // Without a user id there is nothing to load, so the screen closes.
        String localUserId = userManager.initialize();
        if (TextUtils.isEmpty(localUserId)) {
            L360Log.logError(TAG, "user id not available!");
            finish();
            return;
        }
        userId = localUserId;

        // Without any circle id the method returns before starting the loader, and the slots keep
        // their placeholder state.
        String cId = getIntent().getStringExtra("extra_circle_id");
        if (!TextUtils.isEmpty(cId)) {
            circleId = cId;
        } else {
            CirclesManager circlesManager = CirclesManager.getInstance(HelpAlertActivity.this);
            String localCircleId = circlesManager.getActiveCircleId();
            if (TextUtils.isEmpty(localCircleId)) {
                L360Log.logError(TAG, "circle id not available!");
                return;
            }
            circleId = localCircleId;
        }

        // initLoader reuses a live loader that has this id. Sync results later arrive as a
        // broadcast that restarts it.
        getSupportLoaderManager().initLoader(LOADER_ID, null, HelpAlertActivity.this);
        ContactsSyncService.enqueueRequestSync(HelpAlertActivity.this, userId, circleId);

    }

    @Override
    public void onStop() {
        super.onStop();

        // The loader is destroyed on every stop, so the next onStart creates a new one with the
        // current userId and circleId.
        getSupportLoaderManager().destroyLoader(LOADER_ID);
    }

    @Override
    protected void invalidateData(Intent intent) {
        // Actions are matched by suffix, so any package prefix on the action is accepted. A circle
        // switch reloads and requests a sync using the circleId field as it is currently stored.
        String action = intent.getAction();
        if (action != null) {
            if (action.endsWith(".CustomIntent.ACTION_ACTIVE_CIRCLE_SWITCH")) {
                getSupportLoaderManager().restartLoader(LOADER_ID, null, this);
                ContactsSyncService.enqueueRequestSync(HelpAlertActivity.this, userId, circleId);
            } else if (action.endsWith(".CustomIntent.ACTION_EMERGENCY_CONTACTS_SYNCED")) {
                getSupportLoaderManager().restartLoader(LOADER_ID, null, this);
            }
        }
    }

    @Override
    protected String[] getActionListenerList() {
        // Lists the same two suffixes that invalidateData tests.
        return new String[] {
                ".CustomIntent.ACTION_ACTIVE_CIRCLE_SWITCH",
                ".CustomIntent.ACTION_EMERGENCY_CONTACTS_SYNCED"
        };
    }

    /**
     * Holds the last non-empty cursor delivered by the loader, or null. refreshContacts,
     * getCursorAt, confirmDelete and getContactsFromCursor all read it.
     */
    private Cursor cursor;
    /**
     * Returns the shared cursor itself moved to the given row, so a caller must read its columns
     * before anything else moves it.
     */
    public Cursor getCursorAt(int position) {
        if (cursor != null) {
            cursor.moveToPosition(position);
            return cursor;
        }
        return null;
    }

    /**
     * Brings slot index's dotted line to isFilledUp and its arrow to isNextEmpty, and does nothing
     * for a part already in that state. The line fades out over 500 ms, switches its activated
     * state at alpha 0, then fades back in over 500 ms, so the visual swap is never seen mid-fade.
     * The arrow switches at once and then fades over 1000 ms.
     */
    private void setSlotState(final int index, boolean isFilledUp, boolean isNextEmpty) {
        if (dottedLines.length > index) {
            if (dottedLines[index].isActivated() != isFilledUp) {
                if (dottedLines[index].isActivated()) {
                    dottedLines[index].setAlpha(1);
                    // Both branches run the same fade; they differ only in the activated value set
                    // when the fade ends.
                    dottedLines[index].animate().alpha(0).setDuration(500)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                // Set while the line is invisible, then the line fades back in
                                // showing its new look.
                                dottedLines[index].setActivated(false);
                                dottedLines[index].animate().alpha(1).setDuration(500);
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {
                            }
                        });
                } else {
                    dottedLines[index].setAlpha(1);
                    dottedLines[index].animate().alpha(0).setDuration(500)
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    dottedLines[index].setActivated(true);
                                    dottedLines[index].animate().alpha(1).setDuration(500);
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {
                                }
                            });
                }
            }
            if (arrows[index].isActivated() != isNextEmpty) {
                if (arrows[index].isActivated()) {
                    // A deactivated arrow fades to alpha 0 and an activated one fades to alpha 1.
                    arrows[index].setActivated(false);
                    arrows[index].animate().setDuration(1000).alpha(0);
                } else {
                    arrows[index].setActivated(true);
                    arrows[index].animate().setDuration(1000).alpha(1);
                }
            }
        }
    }

    private void refreshContacts() {
        Cursor c;
        // the arrow is shown only on the first empty slot
        boolean addArrow = false;
        String debugStr = "";
        String contactName, contactEmail, avatarUrl, contactLookup;
        int inviteStatus;
        // Slots map to cursor rows 0 to 2, and any further rows are ignored. For example, a
        // one-row cursor gives slot 0 filled with no arrow, slot 1 empty with an arrow, and slot 2
        // empty without an arrow.
        for (int i = 0; i < 3; i++) {
            c = cursor;
            avatarUrl = contactLookup = null;
            // A null cursor or a missing row both render the slot as empty.
            if (c == null || !c.moveToPosition(i)) {
                avatarViews[i].setAvatar(null, null, blankAvatar);
                avatarViews[i].setCornerImageDrawable(addIcon);
                nameViews[i].setText(getString(R.string.contact_, i+1));
                statusViews[i].setText("");
                if (!addArrow) {
                    addArrow = true;
                    setSlotState(i, false, true);
                } else {
                    setSlotState(i, false, false);
                }
                contactFilled[i] = false;
            } else {
                contactName = c.isNull(4) ? null : c.getString(4);
                contactEmail = c.isNull(5) ? null : c.getString(5);
                avatarUrl = c.isNull(8) ? null : c.getString(8);
                inviteStatus = c.getInt(9);
                contactLookup = c.isNull(10) ? null : c.getString(10);
                debugStr = "G: " + i + " Name: " + contactName + ", " + contactEmail + " avatar: " + avatarUrl +  " contactLookupId: " + contactLookup;
                // The avatar gets the URL and the lookup key, with defaultAvatar as the fallback
                // image.
                avatarViews[i].setAvatar(avatarUrl, contactLookup, defaultAvatar);
                avatarViews[i].setCornerImageDrawable(removeIcon);
                nameViews[i].setText(contactName);
                // invite status 0 means the invite is still pending
                if (inviteStatus == 0) {
                    statusViews[i].setText(R.string.pending);
                } else {
                    statusViews[i].setText("");
                }
                setSlotState(i, true, false);
                contactFilled[i] = true;
            }
            //ok to call always
            avatarViews[i].invalidate();
        }
        // reset animation
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.pulsate_out);
        // The pulse animation restarts on every refresh.
        pulseView.startAnimation(animation);

        // now add button click listener to the view
        sendButton.setOnClickListener(sendClickListener);

    }

    /**
     * Opens the countdown dialog for the circleId held when the button is tapped.
     */
    private View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Metrics.logEvent("emergency-contacts-active-send-help-alert-button-click");
            PanicCountdownDialogFragment dialog = new PanicCountdownDialogFragment();
            dialog.setArguments(PanicCountdownDialogFragment.createArguments(circleId));
            dialog.show(getSupportFragmentManager(), null);
        }
    };

    /**
     * A negative row id is logged and ignored. Otherwise the row is marked deleted for this circle
     * and the loader is restarted so the slot empties.
     */
    private void deleteContact(long rowId) {
        if (rowId < 0) {
            L360Log.logError(TAG, "doDelete, mRowId is not set: " + rowId);
            return;
        }

        EmergencyContactsDbHelper dbHelper = EmergencyContactsDbHelper.getInstance(HelpAlertActivity.this);
        dbHelper.markDeleted(circleId, rowId);
        getSupportLoaderManager().restartLoader(LOADER_ID, null, this);
    }

    private void confirmDelete(int pos) {
        // The row id and name are read before the dialog appears because the shared cursor can
        // move later; rowId is captured as final for the click handler.
        final Cursor c = getCursorAt(pos);
        final long rowId = c.getLong(0);
        // A null name is shown as an empty string in the message.
        final String contactName = c.isNull(4) ? "" :
                c.getString(4);

        String message = getResources().getString(R.string.emergency_contacts_delete_contact_x_alert, contactName);
        AlertDialog.Builder builder = new AlertDialog.Builder(HelpAlertActivity.this);
        builder.setMessage(message);
        // Cancel has no listener, so it only dismisses the dialog.
        builder.setNegativeButton(R.string.btn_cancel, null);
        builder.setPositiveButton(R.string.dialog_button_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                deleteContact(rowId);
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void onContactClicked(int position) {
        String log = "Contact clicked: " + position;
        // Only slots 0 to 2 are valid positions.
        Preconditions.checkArgument(position >= 0 && position < 3);
        if (contactFilled[position]) {
            Metrics.logEvent("emergency-contacts-remove-button-click");
            confirmDelete(position);
        } else {
            String logStr = "Add New Emergency contact -- position: " + position;
            // The selector receives every contact currently loaded.
            ArrayList<Contact> contacts = getContactsFromCursor();
            Metrics.logEvent("emergency-contacts-add-button-click");
            ContactsSelectorActivity.start(HelpAlertActivity.this, contacts);
        }
    }

    /**
     * Builds one Contact for every cursor row, not just the first three. A null JSON column gives
     * an empty list, while a JSONException leaves that list null and the contact is still added.
     */
    public ArrayList<Contact> getContactsFromCursor() {
        ArrayList<Contact> contacts = new ArrayList<Contact>();
        Cursor c = cursor;
        if (c != null) {
            int numRows = c.getCount();
            String contactName;
            String contactEmail;
            String phoneSet;
            String emailSet;

            for (int ii = 0; ii < numRows; ii++) {
                // getCursorAt moves the shared cursor, which ends up on the last row after the
                // loop.
                c = getCursorAt(ii);
                contactName = c.isNull(4) ? null :
                        c.getString(4);
                contactEmail = c.isNull(5) ? null :
                        c.getString(5);
                phoneSet = c.isNull(6) ? null :
                        c.getString(6);
                emailSet = c.isNull(7) ? null :
                        c.getString(7);

                ArrayList<String> phones = null;
                try {
                    phones = ContactUtils.parsePhonesJson(phoneSet);
                } catch (JSONException e) {
                    L360Log.logError(TAG, "Exception parsing phone numbers from json: " + phoneSet);
                }
                ArrayList<String> emails = null;
                try {
                    emails = ContactUtils.parseEmailsJson(emailSet);
                } catch (JSONException e) {
                    L360Log.logError(TAG, "Exception parsing emails from json: " + emailSet);
                }

                Contact contact = new Contact(contactName, contactEmail, null, emails, phones);
                contacts.add(contact);
            }

        }
        return contacts;
    }
    // ---------------------------------------------------------------------------------------------
    // Loader Callbacks

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only LOADER_ID is handled; any other id gets null.
        switch(id) {
            case LOADER_ID:
                // The loader captures userId and circleId when it is created, so restartLoader
                // picks up the current values through this method.
                return new ContactsCursorLoader(HelpAlertActivity.this, userId, circleId);

            default:
                break;
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch(loader.getId()) {

            case LOADER_ID: {

                // An empty result is treated like null, so all three slots render as empty.
                if (data != null && data.getCount() != 0) {
                    String debugLog = "    contacts: " + data.getCount();
                    cursor = data;
                } else {
                    L360Log.logError(TAG, "null or empty cursor returned!");
                    cursor = null;
                }
                refreshContacts();

                break;
            }
        } //end switch
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        switch(loader.getId()) {
            case LOADER_ID:
                break;
        }
    }

    /**
     * Loads the contacts cursor for one user and circle off the UI thread. A
     * ForceLoadContentObserver is registered on each loaded cursor, so changes to the underlying
     * data trigger a new load.
     */
    private static class ContactsCursorLoader extends AsyncTaskLoader<Cursor> {

        private final ForceLoadContentObserver contentObserver;
        private EmergencyContactsDbHelper dataStore;

        private String userId;
        private String circleId;
        private Cursor cursor;

        public ContactsCursorLoader(Context context, String userId, String circleId) {
            super(context);

            contentObserver = new ForceLoadContentObserver();
            dataStore = EmergencyContactsDbHelper.getInstance(context);

            this.userId = userId;
            this.circleId = circleId;
        }

        @Override
        public Cursor loadInBackground() {
            return loadCursor();
        }

        public Cursor loadCursor() {

            // Missing ids produce a null result, and onLoadFinished then shows all slots empty.
            if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(circleId)) {
                L360Log.logError("HelpAlertActivity", "Invalid UserId or CircleId provided, " +
                        "userId: " + userId + ", circleId: " + circleId);
                return null;
            }

            Cursor cursor = dataStore.getContacts(userId, circleId);
            if (cursor != null) {
                // forces the cursor to be filled before it is handed over
                int count = cursor.getCount();
                // Registered after the count so the observer is attached to a cursor that is
                // already filled.
                cursor.registerContentObserver(contentObserver);
            } else {
                L360Log.logError("HelpAlertActivity", "Error! null cursor returned");
            }

            return cursor;
        }

        /** Starts an asynchronous load of the contacts list data. When the result is ready the
         * callbacks will be called on the UI thread. If a previous load has been completed and is
         * still valid the result may be passed to the callbacks immediately.
         * Must be called from the UI thread
         */
        @Override
        protected void onStartLoading() {
            // A retained cursor is delivered right away. A load is forced when no cursor is held
            // or when content has changed since the last load.
            if (cursor != null) {
                String debugLog = "   mCursor: " + cursor.getCount();
                deliverResult(cursor);
            }

            if (takeContentChanged() || cursor == null) {
                forceLoad();
            }
        }

        @Override
        protected void onStopLoading() {
            // Attempt to cancel the current load task if possible.
            cancelLoad();
        }

        // Closes the cursor of a cancelled load.
        @Override
        public void onCanceled(Cursor cursor) {
            // A cancelled load's cursor is never delivered, so it is closed here.
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }

        @Override
        protected void onReset() {
            // Stops any running load, closes the held cursor if it is open, and then clears it.
            super.onReset();

            // Ensure the loader is stopped
            onStopLoading();

            if (cursor != null && !cursor.isClosed()) cursor.close();
            cursor = null;
        }
    }

    @Override
    public int getLayout() {
        // Layout for this screen; it must contain every view id that onCreate looks up.
        return R.layout.help_alert_main;
    }
}
