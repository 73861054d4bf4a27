/*
 * Runs the emergency-contact picker end to end under Robolectric. A ContentProvider registered
 * under the contacts authority keeps contacts, data and groups tables in an in-memory SQLite
 * database, and insertContacts fills them with one contact that has a mobile number and one that
 * has only a name. Each test signs Ann in against a BackendStandIn, loads her circles through
 * UpdateService, makes the first circle active, and opens ContactsSelectorActivity from a plain
 * Activity. The first test taps the contact with a number, checks the SMS intent and the queued
 * job, runs ContactsSyncService's work itself, and checks the contact saved on the server. The
 * second taps the contact without a number and checks that the picker stays open with no
 * ProgressFragment.
 */
package com.miritec.android.emergency_contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.belroria.android.friendlocator.R;
import com.google.gson.JsonObject;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.core.services.UpdateService;
import com.miritec.android.emergency_contacts.ui.ContactsSelectorActivity;
import com.miritec.android.shared.ActionIntentFactory;
import com.miritec.android.shared.base.ProgressFragment;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.safety.SafetyTestSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephony;

/** Help alert: adding a device contact as an emergency contact from the contact picker, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AddEmergencyContactFromPickerTest {

    /** The device's contacts (ContactsContract), as rows of the contacts, data and groups tables that the app queries. */
    public static class DeviceContacts extends ContentProvider {
        /**
         * SQLiteDatabase.create(null) opens an in-memory database, so rows live only as long as
         * this provider instance; each setupContentProvider call builds a new instance with empty
         * tables.
         */
        private SQLiteDatabase db;

        /**
         * Column names follow the ContactsContract columns that the app projects and filters on; a
         * query that names a column missing here fails in SQLite rather than returning null.
         */
        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // The lookup column is what lookup URIs are matched against in query, for example
            // "bob-kim".
            db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, lookup TEXT, display_name TEXT, has_phone_number INTEGER,"
                    + " times_contacted INTEGER, in_visible_group INTEGER, starred INTEGER)");
            // One row per piece of contact data: mimetype separates name rows from phone rows,
            // data1 holds the full name or the number as typed, and data2/data3 hold the given and
            // family name or the phone type.
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, lookup TEXT, display_name TEXT, mimetype TEXT, data1 TEXT,"
                    + " data2 TEXT, data3 TEXT, group_sourceid TEXT, in_visible_group INTEGER, has_phone_number INTEGER, is_primary INTEGER,"
                    + " photo_uri TEXT)");
            // Nothing in this file inserts into groups, so any query on it returns an empty
            // cursor.
            db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY, sourceid TEXT, title TEXT, group_visible INTEGER, deleted INTEGER)");
            return true;
        }

        /** contacts, contacts/lookup/KEY, contacts/ID, data, groups; a contact's photo is absent. */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Routing uses the URI's path segments: contacts/lookup/bob-kim gives ["contacts",
            // "lookup", "bob-kim"] and a lookup match, while contacts/1 gives ["contacts", "1"]
            // and an _id match.
            List<String> path = uri.getPathSegments();
            // Any URI with a photo segment gets an empty cursor with the requested columns, so the
            // picker finds no photo for any contact.
            if (path.contains("photo")) {
                return new MatrixCursor(projection);
            }
            if (path.size() == 3 && path.get(1).equals("lookup")) {
                return db.query("contacts", projection, "lookup = ?", new String[]{path.get(2)}, null, null, sortOrder);
            }
            // Every two-segment path goes to the contacts table by _id, whatever its first segment
            // is, so data/5 would also be read as contact 5.
            if (path.size() == 2) {
                return db.query("contacts", projection, "_id = ?", new String[]{path.get(1)}, null, null, sortOrder);
            }
            // For all other paths the first segment is used as the table name, and the caller's
            // own selection, arguments and sort order pass straight through.
            return db.query(path.get(0), projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The first path segment names the table, and the new row id is appended to the URI,
            // so the first insert into contacts returns .../contacts/1. If the insert fails,
            // db.insert gives -1 and the URI ends in -1 rather than being null.
            return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Tapping Bob sends an SMS invite and queues job 10. The test then runs that job's work by
     * hand, and the picker should finish with RESULT_OK while the server circle holds Bob as Ann's
     * only emergency contact, carrying the invite's url key.
     */
    @Test
    public void pickedDeviceContactIsTextedSavedAndThePickerCloses() throws Exception {
        // Try-with-resources closes the server when each test ends, even when an assertion fails.
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account ann = SafetyTestSupport.signIn(server);
            BackendState.Circle circle = server.state().circles().get(0);
            Application app = RuntimeEnvironment.getApplication();
            // Clearing first drops any user that an earlier test left in this process before Ann's
            // profile is set.
            UserManager.getInstance(app).clearData();
            UserManager.getInstance(app).setUser(User.fromJson(new JSONObject().put("id", ann.id)
                    .put("firstName", "Ann").put("lastName", "Lee").put("email", "ann@mail.example")));
            // The start command fetches all circles in the background, so the next line polls
            // until the server's circle shows up locally before it is made active.
            Robolectric.buildService(UpdateService.class, UpdateService.buildAllCirclesIntent(app)).create().startCommand(0, 1);
            SafetyTestSupport.await(() -> CirclesManager.getInstance(app).getCircle(circle.id) != null);
            CirclesManager.getInstance(app).setActiveCircleById(circle.id);
            // READ_CONTACTS lets the picker query the provider, and SEND_SMS is granted so the
            // invite can go out as a text.
            shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.SEND_SMS);

            // The device has contacts under two letters (Bob Kim, with a mobile number, and Cat Diaz) and a messaging app.
            Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
            // Rows are inserted only after the provider is registered, because the inserts go
            // through the content resolver to that provider.
            insertContacts(app);
            // A messaging activity is registered with a VIEW/DEFAULT filter for the sms scheme and
            // made the default SMS package, so the picker's sms: intent resolves to it.
            ComponentName sms = new ComponentName("org.example.sms", "org.example.sms.Compose");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(sms);
            IntentFilter smsFilter = new IntentFilter(Intent.ACTION_VIEW);
            smsFilter.addCategory(Intent.CATEGORY_DEFAULT);
            smsFilter.addDataScheme("sms");
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(sms, smsFilter);
            ShadowTelephony.ShadowSms.setDefaultSmsPackage(sms.getPackageName());

            // The user taps the screen, so the window is in touch mode; the help alert's empty slot opens the picker.
            InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
            Activity helpAlert = Robolectric.buildActivity(Activity.class).setup().get();
            // An empty list means no contact has been chosen yet; start only queues the picker
            // intent on the calling activity.
            ContactsSelectorActivity.start(helpAlert, new ArrayList<>());
            // The picker is built from exactly the intent that start sent, so it receives that
            // intent's extras.
            ContactsSelectorActivity picker = Robolectric.buildActivity(ContactsSelectorActivity.class,
                    shadowOf(helpAlert).getNextStartedActivity()).setup().get();
            // The test polls until the list and its adapter both exist, because a click on a list
            // with no adapter has no rows to hit.
            SafetyTestSupport.await(() -> picker.findViewById(R.id.lsComposer) != null
                    && ((ListView) picker.findViewById(R.id.lsComposer)).getAdapter() != null);

            // Tapping Bob (the row after the list's spacer header) texts him the invite and queues the save.
            ListView list = picker.findViewById(R.id.lsComposer);
            shadowOf(list).performItemClick(1);
            // The started intent is the text to Bob that the messaging app receives.
            Intent text = shadowOf(picker).getNextStartedActivity();
            // The stored number "+1 415-555-0199" appears as +14155550199 in the sms URI, followed
            // by a trailing semicolon.
            assertEquals(Uri.parse("sms:+14155550199;"), text.getData());
            // This pulls out the 8 word characters that follow invite.example/e?c= in the body;
            // (?s) lets .* run across line breaks. If the pattern does not match, replaceAll
            // returns the whole body, and the urlKey assertion at the end then compares against
            // that body.
            String urlKey = text.getStringExtra("sms_body").replaceAll("(?s).*invite\\.example/e\\?c=(\\w{8}).*", "$1");
            JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // getPendingJob returns null when no job 10 is queued, so a missing save would fail
            // here with a NullPointerException.
            assertEquals(ContactsSyncService.class.getName(), jobs.getPendingJob(10).getService().getClassName());

            // What the scheduler hands the service for this job.
            Intent work = ActionIntentFactory.createIntent(app, ".emergency.SyncService.ACTION_SAVE_CONTACTS")
                    .putExtra("contact_ids", new String[]{"bob-kim"}).putExtra("url_keys", new String[]{urlKey})
                    .putExtra("user_id", ann.id).putExtra("circle_id", circle.id);
            // The service is only created; the test runs the job itself instead of letting the
            // scheduler run it.
            ContactsSyncService service = Robolectric.buildService(ContactsSyncService.class).create().get();
            // The work runs off the main thread, and get() blocks until it ends, rethrowing any
            // failure wrapped in an ExecutionException.
            Executors.newSingleThreadExecutor().submit(() -> service.onHandleWork(work)).get();
            SafetyTestSupport.await(picker::isFinishing);

            assertTrue(picker.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
            // The phone number is saved as 4155550199, without "+1", and the first and last names
            // come from the name row's data2 and data3.
            assertEquals(1, circle.emergencyContacts.size());
            BackendState.EmergencyContact added = circle.emergencyContacts.get(0);
            assertEquals(ann.id, added.ownerId);
            JsonObject data = added.data;
            assertEquals("Bob", data.get("firstName").getAsString());
            assertEquals("Kim", data.get("lastName").getAsString());
            assertEquals("4155550199", data.getAsJsonArray("phoneNumbers").get(0).getAsJsonObject().get("phone").getAsString());
            assertEquals(urlKey, data.get("urlKey").getAsString());
        }
    }

    /**
     * The setup matches the first test, except that SEND_SMS is not granted and no messaging app
     * is registered.
     */
    @Test
    public void pickingAContactWithoutANumberLeavesThePickerUsable() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account ann = SafetyTestSupport.signIn(server);
            BackendState.Circle circle = server.state().circles().get(0);
            Application app = RuntimeEnvironment.getApplication();
            UserManager.getInstance(app).clearData();
            UserManager.getInstance(app).setUser(User.fromJson(new JSONObject().put("id", ann.id)
                    .put("firstName", "Ann").put("lastName", "Lee").put("email", "ann@mail.example")));
            Robolectric.buildService(UpdateService.class, UpdateService.buildAllCirclesIntent(app)).create().startCommand(0, 1);
            SafetyTestSupport.await(() -> CirclesManager.getInstance(app).getCircle(circle.id) != null);
            CirclesManager.getInstance(app).setActiveCircleById(circle.id);
            shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE);
            Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
            insertContacts(app);

            InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
            Activity helpAlert = Robolectric.buildActivity(Activity.class).setup().get();
            ContactsSelectorActivity.start(helpAlert, new ArrayList<>());
            ContactsSelectorActivity picker = Robolectric.buildActivity(ContactsSelectorActivity.class,
                    shadowOf(helpAlert).getNextStartedActivity()).setup().get();
            SafetyTestSupport.await(() -> picker.findViewById(R.id.lsComposer) != null
                    && ((ListView) picker.findViewById(R.id.lsComposer)).getAdapter() != null);

            // Cat Diaz has no number: nothing is texted or saved, and no progress dialog is left over the list.
            shadowOf((ListView) picker.findViewById(R.id.lsComposer)).performItemClick(2);
            // Idling the main looper runs any work the click posted before the picker's state is
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(picker.isFinishing());
            assertFalse(picker.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ProgressFragment));
        }
    }

    /** Bob Kim, with a mobile number, and Cat Diaz, each listed by name. */
    private static void insertContacts(Context context) {
        // Only Bob gets a contacts-table row, which lets him be found by lookup key or _id; Cat
        // exists only as a data row.
        ContentValues contact = new ContentValues();
        contact.put("lookup", "bob-kim");
        contact.put("display_name", "Bob Kim");
        contact.put("has_phone_number", 1);
        contact.put("times_contacted", 0);
        contact.put("in_visible_group", 1);
        contact.put("starred", 0);
        // The assertion checks that the provider returned a URI for the insert.
        assertNotNull(context.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, contact));
        insertName(context, "bob-kim", "Bob", "Kim");
        // The phone row keeps the number as typed, and data2 is set to TYPE_MOBILE so the number
        // reads as a mobile number.
        ContentValues phone = dataRow("bob-kim", "Bob Kim", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "+1 415-555-0199");
        phone.put("data2", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, phone);
        // Cat's name row still has has_phone_number set to 1 by dataRow, but no phone row is added
        // for her.
        insertName(context, "cat-diaz", "Cat", "Diaz");
    }

    /**
     * data1 holds the full name, for example "Bob Kim", while data2 and data3 hold the given and
     * family names separately.
     */
    private static void insertName(Context context, String lookup, String given, String family) {
        ContentValues name = dataRow(lookup, given + " " + family,
                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, given + " " + family);
        name.put("data2", given);
        name.put("data3", family);
        context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, name);
    }

    /**
     * Every data row gets in_visible_group = 1 and has_phone_number = 1, whatever its mimetype.
     */
    private static ContentValues dataRow(String lookup, String displayName, String mimetype, String data1) {
        ContentValues row = new ContentValues();
        row.put("lookup", lookup);
        row.put("display_name", displayName);
        row.put("mimetype", mimetype);
        row.put("data1", data1);
        row.put("in_visible_group", 1);
        row.put("has_phone_number", 1);
        return row;
    }
}
