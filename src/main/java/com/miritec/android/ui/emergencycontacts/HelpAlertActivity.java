/*
 * Shows up to three emergency-contact slots for the current user in a circle, plus a button that
 * broadcasts a help alert. onStart resolves the user id and circle id (the intent extra first, the
 * active circle otherwise), starts loader 1000 and requests a sync. HelpAlertContactsLoader
 * queries the contacts, and deliverCursor stores the cursor and calls updateSlots to redraw every
 * slot. Tapping a filled slot confirms and deletes that contact; tapping an empty one opens the
 * contact selector preloaded with the current contacts. Circle-switch and sync-finished broadcasts
 * restart the loader, and onStop destroys it.
 */
package com.miritec.android.ui.emergencycontacts;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.data.CircleStore;
import com.miritec.android.core.UserManager;
import com.miritec.android.emergencycontacts.ContactsDatabase;
import com.miritec.android.emergencycontacts.ContactsSyncService;
import com.miritec.android.ui.addmember.Contact;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.ui.views.ContactAvatarView;
import com.miritec.android.utils.Analytics;
import com.miritec.android.utils.Logger;

import java.util.ArrayList;

import org.json.JSONException;

public class HelpAlertActivity extends NewBaseFragmentActivity implements LoaderManager.LoaderCallbacks {

    String circleId;
    private String userId;

    /**
     * The per-slot arrays below are all indexed 0 to 2, one element per slot, and onCreate sizes
     * them to three.
     */
    private ContactAvatarView[] avatarViews;
    /**
     * Set by updateSlots from whether the cursor has a row for the slot; onContactClicked uses it
     * to choose between delete and add.
     */
    private boolean[] contactFilled;
    private TextView[] nameViews;
    private TextView[] statusViews;
    private View[] arrows;
    /**
     * Each line's activated state records whether its slot currently shows a contact; animateSlot
     * compares against it to decide whether to animate.
     */
    View[] dottedLines;
    private View sendButton;
    private View pulseView;

    private Drawable blankAvatar;
    private Drawable defaultAvatar;
    private Drawable addIcon;
    private Drawable removeIcon;

    /**
     * Latest non-empty result from the loader, or null. Row i feeds slot i, and getCursorAt and
     * getContacts reposition this same object in place.
     */
    private Cursor cursor;
    
    /**
     * Puts no circle extra in the intent, so onStart falls back to the active circle.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, HelpAlertActivity.class));
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        deliverCursor(loader, (Cursor) data);
    }

    @Override
    public int getLayout() {
        return R.layout.help_alert_main;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        
        Analytics.trackEvent("emergency_contacts_main_view");

        getSupportActionBar().setTitle(R.string.help_alert_title);

        // Three slots is the fixed size used by every array here and by the loops in updateSlots.
        contactFilled = new boolean[3];

        avatarViews = new ContactAvatarView[3];
        avatarViews[0] = (ContactAvatarView) findViewById(R.id.contact_1_avatar);
        avatarViews[1] = (ContactAvatarView) findViewById(R.id.contact_2_avatar);
        avatarViews[2] = (ContactAvatarView) findViewById(R.id.contact_3_avatar);

        // Each listener forwards its own fixed slot index, which matches the slot's position in
        // every array.
        avatarViews[0].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onContactClicked(0);
            }
        });

        avatarViews[1].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onContactClicked(1);
            }
        });

        avatarViews[2].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onContactClicked(2);
            }
        });

        nameViews = new TextView[3];
        nameViews[0] = (TextView) findViewById(R.id.contact_1_name);
        nameViews[1] = (TextView) findViewById(R.id.contact_2_name);
        nameViews[2] = (TextView) findViewById(R.id.contact_3_name);
        // Until data arrives, each slot is labelled with the contact string formatted with its
        // 1-based number; updateSlots restores the same label when a slot empties.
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
        // Starting deactivated means "no contact" for the lines and "no arrow" for the arrows, the
        // baseline animateSlot compares against.
        dottedLines[0].setActivated(false);
        dottedLines[1].setActivated(false);
        dottedLines[2].setActivated(false);

        arrows = new View[3];
        arrows[0] = findViewById(R.id.arrow_1);
        arrows[1] = findViewById(R.id.arrow_2);
        arrows[2] = findViewById(R.id.arrow_3);
        arrows[0].setActivated(false);
        arrows[1].setActivated(false);
        arrows[2].setActivated(false);

        sendButton = findViewById(R.id.send_help_alert_button);
        pulseView = findViewById(R.id.help_alert_button_pulse);

        // Loaded once here and reused on every updateSlots pass.
        blankAvatar = getResources().getDrawable(R.drawable.blank_ec_avatar);
        defaultAvatar = getResources().getDrawable(R.drawable.default_ec_avatar);
        addIcon = getResources().getDrawable(R.drawable.add_ec_icon);
        removeIcon = getResources().getDrawable(R.drawable.remove_ec_icon);

    }

    @Override
    public void onStart() {
        super.onStart();

        String userId = UserManager.getInstance(this).getUserId();

        if (TextUtils.isEmpty(userId)) {
            Logger.error("HelpAlertActivity", "user id not available!");
            finish();
            return;
        }
        this.userId = userId;

        // A circle id in the intent takes precedence over the active circle.
        String circleId = getIntent().getStringExtra("extra_circle_id");
        if (!TextUtils.isEmpty(circleId)) {
            this.circleId = circleId;
        } else {
            circleId = CircleStore.getInstance(this).getActiveCircleId();
            if (TextUtils.isEmpty(circleId)) {
                Logger.error("HelpAlertActivity", "circle id not available!");
                return;
            }
            this.circleId = circleId;
        }

        // The local query and the sync run side by side; when the sync broadcasts that it
        // finished, invalidateData restarts this loader so synced rows appear.
        getSupportLoaderManager().initLoader(1000, null, this);
        ContactsSyncService.startSyncAll(this, userId, this.circleId);
    }

    @Override
    public void onStop() {
        // Destroying the loader here is why onStart must initialize it again.
        super.onStop();
        getSupportLoaderManager().destroyLoader(1000);
    }

    @Override
    protected void invalidateData(Intent intent) {
        String intentAction = intent.getAction();
        if (intentAction != null) {
            if (intentAction.endsWith(".CustomIntent.ACTION_ACTIVE_CIRCLE_SWITCH")) {
                getSupportLoaderManager().restartLoader(1000, null, this);
                ContactsSyncService.startSyncAll(this, userId, circleId);
            } else if (intentAction.endsWith(".CustomIntent.ACTION_EMERGENCY_CONTACTS_SYNCED")) {
                getSupportLoaderManager().restartLoader(1000, null, this);
            }
        }
    }

    @Override
    protected String[] getActionListenerList() {
        return new String[] { ".CustomIntent.ACTION_ACTIVE_CIRCLE_SWITCH",
                ".CustomIntent.ACTION_EMERGENCY_CONTACTS_SYNCED" };
    }

    // Columns: 0 row id, 4 first name, 5 last name, 6 phones (JSON), 7 emails (JSON),
    // 8 image URL, 9 invite status, 10 contact lookup key.
    public Cursor getCursorAt(int slot) {
        if (cursor != null) {
            cursor.moveToPosition(slot);
            return cursor;
        }
        return null;
    }

    /**
     * Moves a slot's two indicators toward the wanted state and does nothing for one already
     * there. Turning the dotted line on fades it out over 500 ms, activates it at the end, then
     * fades it back in over 500 ms; turning it off fades it out and deactivates it at the end. The
     * arrow flips its activated state at once and fades over 1000 ms. Example: a slot with an
     * arrow that gets a contact calls this with (true, false), so the line swaps and fades back in
     * while the arrow fades out.
     */
    private void animateSlot(int slot, boolean dotted, boolean arrow) {
        final int s = slot;
        boolean currentlyDotted = dottedLines[slot].isActivated();
        if (currentlyDotted != dotted) {
            if (currentlyDotted) {
                dottedLines[slot].setAlpha(1f);
                dottedLines[slot].animate().alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        dottedLines[s].setActivated(false);
                    }
                });
            } else {
                dottedLines[slot].setAlpha(1f);
                dottedLines[slot].animate().alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        dottedLines[s].setActivated(true);
                        dottedLines[s].animate().alpha(1f).setDuration(500).setListener(null);
                    }
                });
            }
        }
        boolean currentlyArrow = arrows[slot].isActivated();
        if (arrow != currentlyArrow) {
            if (currentlyArrow) {
                arrows[slot].setActivated(false);
                arrows[slot].animate().setDuration(1000).alpha(0f);
            } else {
                arrows[slot].setActivated(true);
                arrows[slot].animate().setDuration(1000).alpha(1f);
            }
        }
    }

    /**
     * Fills each slot from its cursor row or shows the blank "add" state, and only the first empty
     * slot gets the arrow. With one contact, slot 0 is filled, slot 1 shows the arrow and slot 2
     * is plain. The pulse animation then restarts, and the send listener is attached only here,
     * after a load has been delivered.
     */
    private void updateSlots() {
        Cursor data;
        boolean needArrow = true;
        for (int i = 0; i < 3; i++) {
            if (cursor != null && cursor.moveToPosition(i)) {
                data = cursor;
                String firstName = data.isNull(4) ? null : data.getString(4);
                String lastName = data.isNull(5) ? null : data.getString(5);
                String imageUrl = data.isNull(8) ? null : data.getString(8);
                // An invite status of 0 shows "pending"; any other value clears the status text.
                int inviteStatus = data.getInt(9);
                String lookupKey = data.isNull(10) ? null : data.getString(10);
                Logger.debug("HelpAlertActivity", "G: "+i+" Name: "+firstName+", "+lastName+" avatar: "+imageUrl+" contactLookupId: "+lookupKey);
                avatarViews[i].setAvatar(imageUrl, lookupKey, defaultAvatar);
                avatarViews[i].setCornerImageDrawable(removeIcon);
                nameViews[i].setText(firstName);
                if (inviteStatus == 0) {
                    statusViews[i].setText(R.string.pending);
                } else {
                    statusViews[i].setText("");
                }
                animateSlot(i, true, false);
                contactFilled[i] = true;
            } else {
                avatarViews[i].setAvatar(null, null, blankAvatar);
                avatarViews[i].setCornerImageDrawable(addIcon);
                nameViews[i].setText(getString(R.string.contact_, i+1));
                statusViews[i].setText("");
                if (needArrow) { 
                    animateSlot(i, false, true);
                    needArrow = false;
                } else {
                    animateSlot(i, false, false);
                }                    
                contactFilled[i] = false;
            }
            avatarViews[i].invalidate();
        }
        Animation a = AnimationUtils.loadAnimation(this, R.anim.pulsate_out);
        pulseView.startAnimation(a);
        sendButton.setOnClickListener(sendClickListener);
    }

    private View.OnClickListener sendClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            Logger.debug("HelpAlertActivity", "On Send Clicked..");
            Intent intent = new Intent()
                    .setAction(getPackageName() + ".CustomIntent.ACTION_EMERGENCY_BUTTON_PRESSED")
                    .putExtra("extra_source", "help_alert_activity")
                    .putExtra("extra_circle_id", circleId);
            sendBroadcast(intent);
            finish();
        }
    };

    /**
     * Deletes the row, then restarts the loader so the slots are redrawn from a fresh query; a
     * negative id only logs an error.
     */
    private void deleteContact(long rowId) {
        if (rowId < 0) {
            Logger.error("HelpAlertActivity", "doDelete, mRowId is not set: " + rowId);
        } else {
            ContactsDatabase helper = ContactsDatabase.getInstance(this);
            helper.deleteContact(circleId, rowId);
            getSupportLoaderManager().restartLoader(1000, null, this);
        }
    }

    /**
     * Reads the row id and first name while the cursor sits on this slot. The dialog's delete then
     * acts on the captured rowId even if the cursor is moved before the user confirms. Only
     * reached for filled slots, where the cursor holds a row at this position.
     */
    private void confirmDelete(int slot) {
        Logger.debug("HelpAlertActivity", "On Delete...");
        Cursor data = getCursorAt(slot);
        final long rowId = data.getLong(0);
        String firstName = data.isNull(4) ? "" : data.getString(4);
        String message = getResources().getString(R.string.emergency_contacts_delete_contact_x_alert,
                firstName);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setNegativeButton(R.string.dialog_button_cancel, null);
        builder.setPositiveButton(R.string.dialog_button_delete,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        deleteContact(rowId);
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * A filled slot leads to delete confirmation. An empty slot opens the selector with the
     * contacts already saved, so they can be shown as preloaded.
     */
    final void onContactClicked(final int slot) {
        Logger.debug("HelpAlertActivity", "Contact clicked: " + slot);
        if (contactFilled[slot]) {
            Analytics.trackEvent("emergency-contacts-remove-button-click");
            confirmDelete(slot);
        } else {
            Logger.debug("HelpAlertActivity", "Add New Emergency contact -- position: " + slot);
            ArrayList<Contact> preloadContacts = getContacts();
            Analytics.trackEvent("emergency-contacts-add-button-click");
            ContactsSelectorActivity.startWithContacts(this, preloadContacts);
        }
    }

    /**
     * Builds one Contact per cursor row from the names and parsed phone and email lists. A JSON
     * parse failure is logged and leaves that list null, but the contact is still added. Returns
     * an empty list without a cursor and leaves the shared cursor on its last row.
     */
    public ArrayList<Contact> getContacts() {
        ArrayList<Contact> list = new ArrayList<Contact>();
        if(cursor != null) {
            int count = cursor.getCount();
            for (int i = 0; i < count; i++) {
                Cursor data = getCursorAt(i);
                String firstName = data.isNull(4) ? null : data.getString(4);
                String lastName = data.isNull(5) ? null : data.getString(5);
                String jsonPhones = data.isNull(6) ? null : data.getString(6);
                String jsonEmails = data.isNull(7) ? null : data.getString(7);
                ArrayList<String> phones = null;
                ArrayList<String> emails = null;
                try {
                    phones = ContactJsonHelper.parsePhoneNumbers(jsonPhones);
                } catch (JSONException e) {
                    Logger.error("HelpAlertActivity", "Exception parsing phone numbers from json: " + jsonPhones);
                }
                try {
                    emails = ContactJsonHelper.parseEmails(jsonEmails);
                } catch (JSONException e) {
                    Logger.error("HelpAlertActivity", "Exception parsing emails from json: " + jsonEmails);
                }
                list.add(new Contact(firstName, lastName, null, emails, phones));
            }
        }
        return list;
    }
    
    @Override 
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
      switch (id) {
          case 1000:
          Logger.debug("HelpAlertActivity", "onCreateLoader: ");
          return new HelpAlertContactsLoader(this, userId, circleId);
        default:
            return null;
      }    	
   }
    
    public void deliverCursor(Loader<Cursor> loader, Cursor data) {
        switch(loader.getId()) {
            case 1000:
                Logger.debug("HelpAlertActivity", "onLoaderFinished: ");
                // A null or empty result clears the stored cursor, so updateSlots shows all three
                // slots empty with the arrow on the first.
                if (data == null || data.getCount() == 0) {
                    Logger.error("HelpAlertActivity", "null or empty cursor returned!");
                    cursor = null;
                } else {
                    Logger.debug("HelpAlertActivity", "    contacts: "+data.getCount());
                    cursor = data;
                }
                
                updateSlots();
                
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        Logger.debug("HelpAlertActivity", "onLoaderReset: ");
    }

    // Loads the emergency contacts of the given user in the given circle.
    private static class HelpAlertContactsLoader extends AsyncTaskLoader {

        private ContactsDatabase store;
        private final ForceLoadContentObserver contentObserver = new Loader.ForceLoadContentObserver();
        private String userId;
        private String circleId;
        /**
         * onStartLoading delivers this cursor again when it is set, and onReset closes and clears
         * it.
         */
        private Cursor cursor;

    @Override
    public Object loadInBackground() {
      return loadCursor();
    }

    @Override
    public void onCanceled(Object data) {
      closeCursor((Cursor) data);
    }

        public HelpAlertContactsLoader(Context context, String userId, String circleId) {
            super(context);
            store = ContactsDatabase.getInstance(context);
            this.userId = userId;
            this.circleId = circleId;
        }

        /**
         * An empty user or circle id yields null, which deliverCursor treats as no contacts. A
         * returned cursor is counted on this thread and given the content observer, so a data
         * change forces a new load.
         */
        public Cursor loadCursor() {
            Cursor data = null;
            if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(circleId)) {
                Logger.error("HelpAlertActivity", "Invalid UserId or CircleId provided, userId: " + userId + ", circleId: "
                        + circleId);
                return null;
            }
            data = store.queryContacts(userId, circleId);
            if (data != null) {
                // Fills the cursor window on the loader thread.
                data.getCount();
                data.registerContentObserver(contentObserver);
            } else {
                Logger.error("HelpAlertActivity", "Error! null cursor returned");
            }

            return data;
        }

        @Override
        protected void onStartLoading() {
            Logger.debug("HelpAlertActivity", "CursorLoader onStartLoading");
            if (cursor != null) {
                Logger.debug("HelpAlertActivity", "   mCursor: " + cursor.getCount());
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

        /**
         * Accepts null and already-closed cursors without error.
         */
        public void closeCursor(Cursor data) {
            if (data != null && !data.isClosed()) {
                data.close();
            }
        }

        @Override
        protected void onReset() {
            super.onReset();

            // Ensure the loader is stopped
            onStopLoading();

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            cursor = null;
        }
    }
}
