/*
 * Shows the emergency contacts saved for the signed-in user in the current circle, read from
 * ContactsDatabase as a cursor on a background loader. onStart resolves the user and circle ids,
 * starts the loader and asks ContactsSyncService to sync. onStop destroys the loader, so each
 * return to the screen queries again. Circle-switch and sync-complete broadcasts restart the
 * loader. Each delivered cursor goes to the adapter and decides whether the empty-state
 * illustration is shown.
 */
package com.miritec.android.ui.emergencycontacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.data.CircleStore;
import com.miritec.android.core.UserManager;
import com.miritec.android.emergencycontacts.ContactsDatabase;
import com.miritec.android.emergencycontacts.ContactsSyncService;
import com.miritec.android.swrve.SwrveConfig;
import com.miritec.android.ui.MainMapActivity;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.utils.Logger;
import com.miritec.android.utils.Analytics;

import java.util.Locale;

public class ContactsActivity extends NewBaseFragmentActivity implements LoaderManager.LoaderCallbacks {

    private static final String TAG = "ContactsActivity";
    /**
     * Shared by initLoader, restartLoader, destroyLoader and the switch cases in onCreateLoader
     * and updateCursor; a loader or result with any other id is ignored.
     */
    private static final int LOADER_ID = 1000;

    /**
     * Built with the activity instance at construction and attached to the add button in onCreate.
     */
    private AddClickListener addClickListener = new AddClickListener(this);

    ContactsAdapter adapter;
    private ListView contactsList;
    private View emptyState;
    private Button addContactsButton;
    /**
     * Read by onCreateLoader when a loader is built, so it must be set before initLoader or
     * restartLoader runs.
     */
    String circleId;
    String userId;


    /**
     * Queries one user's contacts in one circle and caches the last cursor, so a restart can hand
     * it back at once. It reloads when that cursor reports a change to its data.
     */
    private static class ContactsLoader extends AsyncTaskLoader {

        /**
         * Registered on each loaded cursor. A data change calls onContentChanged, which reloads
         * right away if the loader is started; otherwise the change is remembered for
         * takeContentChanged in onStartLoading.
         */
        private final ForceLoadContentObserver observer;
        private ContactsDatabase dataSource;
        private Cursor cursor;

        /**
         * Fixed at construction, so a different circle needs a new loader; this is why the
         * activity restarts it on a circle switch.
         */
        private String userId;
        private String circleId;

        public ContactsLoader(Context context, String userId, String circleId) {
            super(context);
            observer = new Loader.ForceLoadContentObserver();
            dataSource = ContactsDatabase.getInstance(context);

            this.userId = userId;
            this.circleId = circleId;
        }

        /**
         * Runs on the background thread through loadInBackground. It returns null without querying
         * when either id is null or empty, and also returns null when the database gives no
         * cursor.
         */
        public Cursor loadCursor() {
            if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(circleId)) {

                cursor = dataSource.getContacts(userId, circleId);
                if (cursor != null) {
                    // Ensure the cursor window is filled.
                    cursor.getCount();
                    cursor.registerContentObserver(observer);
                } else {
                    Logger.warn(TAG, "Error! null cursor returned");
                }

                return cursor;
            } else {
                Logger.warn(TAG, "Invalid UserId or CircleId provided, userId: " + userId
                        + ", circleId: " + circleId);
                return null;
            }
        }

        @Override
        public Object loadInBackground() {
            return loadCursor();
        }

        /**
         * Delivers the cached cursor first, then queries again only if a change was flagged while
         * stopped or no cursor exists yet. On a first start the cursor is null, so nothing is
         * delivered and forceLoad runs.
         */
        @Override
        protected void onStartLoading() {
            Logger.debug(TAG, "CursorLoader onStartLoading");
            if (cursor != null) {
                Logger.debug(TAG, "   mCursor: " + cursor.getCount());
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
         * A result that finishes after its load was cancelled is never delivered, so its cursor is
         * closed here to keep it from leaking.
         */
        @Override
        public void onCanceled(Object data) {
            closeCursor((Cursor)data);
        }

        /**
         * Closes only an open, non-null cursor, so a null result or a repeated call does nothing.
         */
        public void closeCursor(Cursor data) {
            if (data != null && !data.isClosed()) {
                data.close();
            }
        }

        /**
         * Runs when the loader is destroyed in onStop or replaced by restartLoader. It closes and
         * clears the cached cursor, so the next start must query again.
         */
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

    public static void start(Context context) {
        // Starts the screen through MainMapActivity.startInNewTask rather than a plain
        // startActivity.
        MainMapActivity.startInNewTask(context, ContactsActivity.class);
    }

    public static void startAnimated(Activity context) {
        context.startActivity(new Intent(context, ContactsActivity.class));
        // Slides in from the right; onBackPressed plays the reverse slide.
        context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public static Intent createIntent(Context context) {
        // Used by ContactsSelectorActivity.startWithBackStack to put this screen beneath the
        // selector.
        return new Intent(context, ContactsActivity.class);
    }

    @Override
    public int getLayout() {
        return R.layout.emergency_contacts_main;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only wires up the list, the adapter and the texts; loading waits for onStart, because
        // the ids may be missing there.
        super.onCreate(savedInstanceState);

        Analytics.trackEvent("emergency_contacts_main_view");

        getSupportActionBar().setTitle(R.string.emergency_contacts_title);

        adapter = new ContactsAdapter(this);

        contactsList = (ListView) findViewById(R.id.contacts_list);
        contactsList.setAdapter(adapter);
        contactsList.setOnItemClickListener(new ItemClickListener(this));

        emptyState = findViewById(R.id.empty_state_illustration);

        // Name of the default locale's language in that locale, e.g. "English"; SwrveConfig uses
        // it to pick the empty-state texts and the button label.
        String lang = Locale.getDefault().getDisplayLanguage();

        TextView textView1 = (TextView) findViewById(R.id.empty_text1);
        textView1.setText(SwrveConfig.getText(this, lang, SwrveConfig.SwrveString.EmergencyContactsEmptyText1));

        TextView textView2 = (TextView) findViewById(R.id.empty_text2);
        textView2.setText(SwrveConfig.getText(this, lang, SwrveConfig.SwrveString.EmergencyContactsEmptyText2));

        addContactsButton = (Button) findViewById(R.id.add_contacts_button);
        addContactsButton.setText(SwrveConfig.getText(this, lang, SwrveConfig.SwrveString.EmergencyContactsAddText));
        addContactsButton.setOnClickListener(addClickListener);

    }

    @Override
    public void onStart() {
        super.onStart();

        String userId = UserManager.getInstance(this).getUserId();
        // With no user id the screen closes. With no circle id it stays open, but nothing is
        // loaded or synced.
        if (TextUtils.isEmpty(userId)) {
            Logger.warn(TAG, "user id not available!");
            finish();
            return;
        } else {
            this.userId = userId;
        }

        String circleId = CircleStore.getInstance(this).getCurrentCircleId();
        if (TextUtils.isEmpty(circleId)) {
            Logger.warn(TAG, "circle id not available!");
        } else {
            this.circleId = circleId;

            // Because onStop destroys the loader, this normally creates a new one through
            // onCreateLoader instead of reusing one.
            getSupportLoaderManager().initLoader(LOADER_ID, null, this);

            // kick off a sync operation
            ContactsSyncService.startSyncAll(this, userId, circleId);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Destroying the loader rather than just stopping it runs its onReset and closes its
        // cursor; the next onStart builds a fresh loader.
        getSupportLoaderManager().destroyLoader(LOADER_ID);
    }

    @Override
    protected void invalidateData(Intent intent) {

        String action = intent.getAction();
        if (action != null) {
            // Actions are matched by suffix, so any prefix before ".CustomIntent" matches; both
            // suffixes are the ones returned by getActionListenerList.
            if (action.endsWith(".CustomIntent.ACTION_ACTIVE_CIRCLE_SWITCH")) {

                // This may be empty. The rebuilt loader then returns null, and updateCursor shows
                // the empty state.
                circleId = CircleStore.getInstance(this).getCurrentCircleId();

                // A restart is needed because the existing loader keeps the old circle id from its
                // constructor.
                getSupportLoaderManager().restartLoader(LOADER_ID, null, this);

                // kick off a sync operation
                ContactsSyncService.startSyncAll(this, userId, circleId);

            } else if (action.endsWith(".CustomIntent.ACTION_EMERGENCY_CONTACTS_SYNCED")) {
                // A sync finished, so the database is queried again to show the rows it wrote.
                getSupportLoaderManager().restartLoader(LOADER_ID, null, this);
            }
        }
    }

    @Override
    protected String[] getActionListenerList() {
        return new String[]{
                ".CustomIntent.ACTION_ACTIVE_CIRCLE_SWITCH",
                ".CustomIntent.ACTION_EMERGENCY_CONTACTS_SYNCED"
        };
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        ContactsLoader loader = null;

        switch (id) {

            case LOADER_ID:
                Logger.debug(TAG, "onCreateLoader: ");

                loader = new ContactsLoader(this, userId, circleId);
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The raw loader callback passes Object; the cast keeps a null result as null.
        updateCursor(loader, (Cursor) data);
    }

    /**
     * A null or zero-row cursor shows the empty-state illustration, and any rows hide it. Either
     * way the adapter receives the cursor, even when it is null.
     */
    public void updateCursor(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {

            case LOADER_ID:
                Logger.debug(TAG, "onLoaderFinished: ");
                if (cursor == null || cursor.getCount() == 0) {
                    Logger.warn(TAG, "null or empty cursor returned!");
                    emptyState.setVisibility(View.VISIBLE);

                } else {

                    Logger.debug(TAG, "    contacts: " + cursor.getCount());
                    emptyState.setVisibility(View.GONE);
                }

                adapter.setCursor(cursor);

                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        Logger.debug(TAG, "onLoaderReset: ");

    }
}
