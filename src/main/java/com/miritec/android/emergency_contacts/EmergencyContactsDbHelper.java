/*
 * Stores emergency contacts in SQLite, keyed by a local account row and a circle id, behind one
 * shared helper instance. Each write runs in its own transaction; inserts and soft deletes then
 * adjust the circle's emergency contact count held by CirclesManager and broadcast an in-app
 * intent. Rows carry sync state: local inserts set dirty to 2, updateServerId sets it to 1 and
 * updateAvatar sets it to 0. The deleted flag marks soft deletes, and syncTimestamp lets
 * deleteSyncedContacts purge clean rows that a sync pass did not touch. Read methods return open
 * cursors that the caller must close.
 */
package com.miritec.android.emergency_contacts;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.miritec.android.circle.CirclesManager;
import com.miritec.android.shared.utils.L360Log;

import java.util.List;

public class EmergencyContactsDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "emergency_contacts.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, with the old version number, on
     * databases created earlier.
     */
    private static final int DATABASE_VERSION = 2;
    private static EmergencyContactsDbHelper instance;
    /**
     * Holds the application context when one is given, so the shared instance does not keep a
     * caller's activity alive; it is used only when broadcasting count changes.
     */
    private Context context;

    private EmergencyContactsDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context != null ? context.getApplicationContext() : context;
    }

    /**
     * Only the first call's context is used; later calls return the same instance whatever they
     * pass. The second null check inside the lock stops two threads that both saw null from
     * creating two helpers.
     */
    public static EmergencyContactsDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (EmergencyContactsDbHelper.class) {
                if (instance == null)
                    instance = new EmergencyContactsDbHelper(context);
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String message = "Creating db version: " + db.getVersion();
        // accounts maps a userId to the local _id that contacts store in their accountId column.
        db.execSQL("CREATE TABLE IF NOT EXISTS accounts(_id INTEGER PRIMARY KEY, userId TEXT, version TEXT )");
        // Includes status and urlKey, so a fresh database needs none of the onUpgrade steps.
        db.execSQL("CREATE TABLE IF NOT EXISTS emergency_contacts(_id INTEGER PRIMARY KEY, dirty INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0, syncTimestamp INTEGER DEFAULT 0, accountId INTEGER, circleId TEXT, serverId TEXT, firstName TEXT, lastName TEXT, phoneNumbers TEXT, emails TEXT, avatarUrl TEXT, status INTEGER DEFAULT 0, contactLookupId TEXT, urlKey TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String message = "onUpgrade--- oldVersion: " + oldVersion + " newVersion: " + newVersion;
        // Version 1 databases lack status and urlKey; existing rows get status 0 and a null
        // urlKey.
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE emergency_contacts ADD COLUMN status INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE emergency_contacts ADD COLUMN urlKey TEXT");
        }
    }

    /**
     * Removes every contact and account row without a transaction, and leaves the circle counts in
     * CirclesManager unchanged.
     */
    public void clearAll() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM emergency_contacts");
        db.execSQL("DELETE FROM accounts");
    }

    public int insertContacts(final long accountId, final String circleId, final List<ContactDetails> contactList, boolean dirty) {
        // Null or empty input returns 0 before the database is opened, and sends no count update.
        if (contactList == null || contactList.size() == 0) return 0;

        long contactId;
        int total = 0;

        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();

        try {
            // Only names, phone numbers, emails, lookup key and urlKey are written. serverId and
            // avatarUrl stay null, and status and syncTimestamp take their default of 0.
            for (ContactDetails contact : contactList) {
                ContentValues values = new ContentValues();
                values.put("accountId", accountId);
                values.put("circleId", circleId);
                values.put("firstName", contact.getFirstName());
                values.put("lastName", contact.getLastName());
                // Phone numbers and emails are stored as the toString text of what the getters
                // return.
                values.put("phoneNumbers", contact.getPhoneNumbers().toString());
                values.put("emails", contact.getEmails().toString());
                values.put("contactLookupId", contact.getLookupKey());
                values.put("urlKey", contact.getUrlKey());

                // 2 marks a contact created locally; getDirtyContacts returns any row with dirty
                // above 0.
                if (dirty) values.put("dirty", 2);

                contactId = db.insert("emergency_contacts", null, values);
                // insert returns -1 on failure; that row is logged and skipped, and the rest still
                // go in.
                if (contactId < 0)
                    L360Log.logError("ContactsDBHelper", "insert failed, on table: Contacts");
                else
                    total++;
            }
            // Commits whatever inserts succeeded, even if some failed.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // Runs after the transaction ends and adds only the rows actually inserted. For 3 contacts
        // with one failed insert, total is 2 and the circle count rises by 2.
        if (total > 0) {
            notifyCountChanged(circleId, total, 0);
        }

        String message = "Rows inserted: " + total;
        return total;
    }

    /**
     * Inserts one contact as the server knows it, including serverId, avatar, status and the sync
     * pass's timestamp. Returns the new row id, or -1 if the insert failed, in which case no count
     * update is sent.
     */
    public long insertContact(final long accountId, String circleId, ContactDetails contact, long syncTimestamp, boolean dirty) {

        long id;

        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        ContentValues values = new ContentValues();
        values.put("accountId", accountId);
        values.put("circleId", circleId);
        values.put("serverId", contact.getServerId());
        values.put("firstName", contact.getFirstName());
        values.put("lastName", contact.getLastName());
        values.put("phoneNumbers", contact.getPhoneNumbers().toString());
        values.put("emails", contact.getEmails().toString());
        values.put("avatarUrl", contact.getAvatar());
        values.put("status", contact.getAccepted());
        values.put("urlKey", contact.getUrlKey());
        // Stamping the row with this pass's time keeps deleteSyncedContacts, called with the same
        // timestamp, from removing it.
        values.put("syncTimestamp", syncTimestamp);
        if (dirty) values.put("dirty", 2);

        try {
            id = db.insert("emergency_contacts", null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        if (id >= 0) {
            notifyCountChanged(circleId, 1, 0);
        }

        String message = "Row inserted: " + id;
        return id;
    }

    /**
     * Records the id the server gave a local contact and sets dirty to 1. That value still counts
     * as dirty for getDirtyContacts and still hides the row from getContactByServerId. Returns the
     * number of rows changed, or 0 if no row has that _id.
     */
    public int updateServerId(long contactId, String serverId) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        int rows;
        ContentValues values = new ContentValues();
        values.put("serverId", serverId);
        values.put("dirty", 1);
        try {
            rows = db.update("emergency_contacts", values, "_id =? ", new String[]{(String.valueOf(contactId))});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        String message = "UpdateServerId Rows updated: " + rows;
        return rows;
    }

    /**
     * Sets dirty to 0, so the row leaves getDirtyContacts, becomes visible to getContactByServerId
     * and becomes subject to deleteSyncedContacts.
     */
    public int updateAvatar(long contactId, String avatarUrl) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        int rows;
        ContentValues values = new ContentValues();
        // With a null url only dirty is cleared; otherwise the avatar is stored and the lookup key
        // is cleared.
        if (avatarUrl != null) {
            values.put("avatarUrl", avatarUrl);
            // The cast selects the String overload of put; a bare null would match several
            // overloads.
            values.put("contactLookupId", (String) null);
        }
        values.put("dirty", 0);
        try {
            rows = db.update("emergency_contacts", values, "_id =? ", new String[]{(String.valueOf(contactId))});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        String message = "UpdateAvatar Rows updated: " + rows;
        return rows;
    }

    /**
     * Overwrites the server-side fields and the syncTimestamp of an existing row. dirty, deleted,
     * serverId, accountId, contactLookupId and urlKey are left as they were. Returns the number of
     * rows changed.
     */
    public int updateContact(String circleId, final long contactId, ContactDetails contact, long syncTimestamp) {

        ContentValues values = new ContentValues();
        values.put("circleId", circleId);
        values.put("firstName", contact.getFirstName());
        values.put("lastName", contact.getLastName());
        values.put("phoneNumbers", contact.getPhoneNumbers().toString());
        values.put("emails", contact.getEmails().toString());
        values.put("syncTimestamp", syncTimestamp);
        values.put("avatarUrl", contact.getAvatar());
        values.put("status", contact.getAccepted());

        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        int rows;
        try {
            rows = db.update("emergency_contacts", values, "_id =? ", new String[]{(Long.toString(contactId))});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        String message = "Rows updated: " + rows + " circleId: " + circleId + " contact.serverId: " + contact.getServerId();
        return rows;
    }

    // get all the non-deleted contacts
    public Cursor getContacts(String userId, String circleId) {

        String requestMessage = "getContacts. userId: " + userId + ", circleId: " + circleId;

        // Finding the account may insert a new accounts row for an unknown userId. If that insert
        // fails, -1 comes back and the query filters on accountId -1.
        long accountId = getAccountId(userId);

        String accountMessage = "accountId read: " + accountId;

        SQLiteDatabase db = getReadableDatabase();
        // Soft-deleted rows are excluded, and the cursor is returned open for the caller to close.
        Cursor cursor = db.query("emergency_contacts", ContactColumns.projection,
                "accountId=? AND circleId=? AND deleted=0", new String[]{Long.toString(accountId), circleId},
                null, null, null, null);

        String sizeMessage = "getContacts: size: " + cursor.getCount();

        return cursor;
    }

    // the contacts the user has made changes to
    public Cursor getDirtyContacts() {
        // Spans every account and circle and does not filter on deleted, so a soft-deleted row
        // that is also dirty appears here as well.
        return getReadableDatabase().query("emergency_contacts", ContactColumns.projection, "dirty > 0", null, null, null, null);
    }

    // the contacts the user has marked deleted
    public Cursor getDeletedContacts() {
        // Spans every account and circle, whatever the row's dirty value.
        return getReadableDatabase().query("emergency_contacts", ContactColumns.projection, "deleted > 0", null, null, null, null);
    }

    public Cursor getContactByServerId(String serverId) {
        // A null serverId returns null rather than an empty cursor, and only rows with dirty 0 can
        // match.
        if (serverId == null) return null;
        return getReadableDatabase().query("emergency_contacts", ContactColumns.projection, "serverId = ? AND dirty = 0", new String[]{serverId}, null, null, null);
    }

    /**
     * Removes clean rows of the circle whose syncTimestamp differs from the given one, in any
     * account and whether soft-deleted or not. Example: after a pass stamped 500, rows at 500
     * stay, a clean row at 400 is removed and a dirty row at 400 stays. No count update is sent.
     */
    public int deleteSyncedContacts(String circleId, long syncTimestamp) {
        int rows;

        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            rows = db.delete("emergency_contacts", "circleId = ? AND syncTimestamp !=? AND dirty = 0", new String[]{circleId, Long.toString(syncTimestamp)});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return rows;
    }

    /**
     * Removes the row outright by _id and, unlike markDeleted, sends no count update.
     */
    public int deleteContact(long contactId) {
        int rows;

        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            rows = db.delete("emergency_contacts", "_id =?", new String[]{Long.toString(contactId)});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return rows;
    }

    /**
     * Soft delete: sets deleted to 1 so that queries filtering on deleted skip the row. circleId
     * is used only for the count update, not to pick the row.
     */
    public int markDeleted(String circleId, long contactId) {
        ContentValues values = new ContentValues();
        values.put("deleted", 1);
        SQLiteDatabase db = getWritableDatabase();
        int rows;
        db.beginTransaction();
        try {
            rows = db.update("emergency_contacts", values, "_id =? ", new String[]{(String.valueOf(contactId))});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (rows > 0) notifyCountChanged(circleId, 0, 1);
        return rows;
    }

    /**
     * Counts non-deleted rows for the account and circle. Unlike getContacts, it takes an
     * accountId directly and creates no account. The cursor is closed here.
     */
    public int getContactsCount(long accountId, String circleId) {

        String requestMessage = "getContactsCount. account: " + accountId + ", circleId: " + circleId;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("emergency_contacts", new String[]{"_id"},
                "accountId=? AND circleId=? AND deleted=0", new String[]{Long.toString(accountId), circleId},
                null, null, null, null);

        String sizeMessage = "getContacts: size: " + cursor.getCount();
        int count = cursor.getCount();
        cursor.close();

        return count;
    }

    // Looks up the account row for the user, creating one if none exists
    public long getAccountId(String userId) {
        // Example: the first call for a new userId inserts an accounts row and returns its new
        // _id, say 1; later calls for that userId find that row and return 1.
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.query("accounts", new String[]{"_id"}, "userId=?", new String[]{userId}, null, null, null);
        long accountId;
        if (cursor != null && cursor.moveToNext()) {
            accountId = cursor.getLong(0);
            String message = "Found Account: " + accountId + " for userId: " + userId;
        } else {
            ContentValues values = new ContentValues();
            values.put("userId", userId);
            // insert returns the new row id, or -1 on failure, and that -1 is passed on to the
            // caller.
            accountId = db.insert("accounts", null, values);
            if (accountId < 0) {
                L360Log.logError("ContactsDBHelper", "Error! Account lookup failed!");
                if (cursor != null) cursor.close();
                return -1L;
            }
            String message = "New Account created: " + accountId + "  for userId: " + userId;
        }
        cursor.close();
        return accountId;
    }

    // Adjusts the stored emergency contact count of the circle and broadcasts the change
    private void notifyCountChanged(String circleId, int added, int deleted) {
        String TAG = "ContactsDBHelper";
        CirclesManager circlesManager = CirclesManager.getInstance(context);
        int savedCount = circlesManager.getEmergencyContactCount(circleId);
        // A negative stored count is treated as 0 before the change is applied.
        if (savedCount < 0) {
            L360Log.logError(TAG, "Emergency Contacts haven't been synced with platform yet!");
            savedCount = 0;
        }

        // Example: saved 3, added 2 and deleted 0 give 5. Saved -1 with one deletion gives 0 - 1 =
        // -1, so nothing is stored and no intent is sent.
        int updatedCount = savedCount + added - deleted;
        if (updatedCount >= 0) {
            circlesManager.setEmergencyContactCount(circleId, updatedCount);
        } else {
            L360Log.logError(TAG, "Possible error in updating number of contacts, saved value: " + savedCount + " adding: " + added + " removing: " + deleted);
            return;
        }

        // The action name is built from the package name, and setPackage limits delivery to this
        // app.
        Intent intent = new Intent(context.getPackageName() + ".CustomIntent.ACTION_EMERGENCY_CONTACTS_COUNT_UPDATED");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

}
