/*
 * Serves reminder and account rows from a SQLite database as a content provider, routing each URI
 * to a table by the matcher codes set up below. Item URIs restrict an operation to one _id, either
 * bound as the first selection argument (query, and account delete and update) or written into the
 * selection as a parsed number (reminder delete and update). Insert, delete and update each run
 * inside a transaction, and errors in insert and delete are reported without throwing. Query sets
 * a notification URI on the returned cursor.
 */
package com.miritec.android.reminders;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.miritec.utils360.error_handling.Life360SilentException;
import com.miritec.android.utils.Logger;

import java.sql.SQLException;

public class RemindersProvider extends ContentProvider {

    private static final String TAG = "RemindersProvider";

    private static final String AUTHORITY = "com.belroria.android.friendlocator.reminders.provider";

    private static final UriMatcher uriMatcher;

    // routes: 1 = reminders, 2 = single reminder, 3 = accounts, 4 = single account
    static {
        // The # pattern matches only numeric segments, so an item URI always ends in a number.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, "reminders", 1);
        uriMatcher.addURI(AUTHORITY, "reminders/#", 2);
        uriMatcher.addURI(AUTHORITY, "accounts", 3);
        uriMatcher.addURI(AUTHORITY, "accounts/#", 4);
    }

    private RemindersDatabaseHelper dbHelper;

    public RemindersProvider() {
    }

    @Override
    public boolean onCreate() {
        Logger.debug(TAG, "onCreate---");
        // The helper is built once here; each operation opens the database through it.
        dbHelper = new RemindersDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Logger.debug(TAG, "query(): " + uri);
        Cursor cursor = null;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String[] parts = null;
        int type = uriMatcher.match(uri);

        switch(type) {
            case 1 :
                qb.setTables("reminders");
                break;
            case 2 :
                qb.setTables("reminders");
                // The id from the URI goes first into the arguments, matching the "_id =?" clause
                // that precedes the selection, rather than being written into the SQL text.
                parts = prependArg(selectionArgs, uri.getLastPathSegment());
                qb.appendWhere("_id =? ");
                break;
            case 3 :
                qb.setTables("accounts");
                break;
            case 4 :
                qb.setTables("accounts");
                parts = prependArg(selectionArgs, uri.getLastPathSegment());
                qb.appendWhere("_id =? ");
                break;
            default :
                throw new IllegalArgumentException("Invalid uri passed to query: " + uri);
        }

        SQLiteDatabase db;
        // If the database cannot be opened for reading, the still-null cursor is returned.
        try {
            db = dbHelper.getReadableDatabase();
        } catch (SQLiteException ex) {
            Logger.error(TAG, "Unable to open readable database!");
            return cursor;
        }

        // Example: reminders/7 with selection title=? and args {x} queries with args {7, x}, the 7
        // binding the _id placeholder.
        selectionArgs = parts != null ? parts : selectionArgs;
        cursor = qb.query(db, projection, selection,
                        selectionArgs, null, null, sortOrder, null);

        // notify cursor on URI changes...
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Only reminder URIs have a MIME type; account URIs and unmatched ones yield null.
        String type = null;
        switch(uriMatcher.match(uri)) {
            case 1 :
                type = "vnd.android.cursor.dir/vnd.com.fsp.android.friendlocator.reminders.provider.reminders";
                break;
            case 2 :
                type = "vnd.android.cursor.item/vnd.com.fsp.android.friendlocator.reminders.provider.reminders";
                break;
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Logger.debug(TAG, "insert--- uri = " + uri);

        Uri returnValue = null;
        String tableName = null;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The transaction begins before routing, so each branch ends it: the insert path in its
        // finally, the others in the else below.
        db.beginTransaction();

        switch (uriMatcher.match(uri)) {
            case 1:
                // A reminder without a title is reported and not inserted, and null is returned;
                // item URIs and unknown URIs end the same way.
                String title = values.getAsString("title");
                if (TextUtils.isEmpty(title)) {
                    Logger.error(TAG, "Error! in insert() Events must have a title!");
                    Life360SilentException.report(new IllegalArgumentException("Events must have a title"));
                    break;
                }

                tableName = "reminders";

                break;
            case 3 :
                tableName = "accounts";
                break;
            default : {
                Logger.error(TAG, "  Unknown URI " + uri);
                Life360SilentException.report(new IllegalArgumentException("Unknown URI " + uri));
                break;
            }
        }

        if (tableName != null) {
            try {
                long rowId = db.insert(tableName, null, values);
                // SQLiteDatabase.insert returns -1 on failure, which is reported while the
                // transaction is still marked successful. On success the row id is appended to the
                // collection URI, so reminders with row 12 returns reminders/12.
                if (rowId > 0) {
                    returnValue = ContentUris.withAppendedId(uri, rowId);
                } else {
                    Logger.error(TAG, "Failed to insert row into " + uri);
                    Life360SilentException.report(new SQLException("Failed to insert row into " + uri));
                }

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } else {
            db.endTransaction();
        }

        return returnValue;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Logger.debug(TAG, "delete--- uri = " + uri);

        String tableName = null;
        switch(uriMatcher.match(uri)) {
            case 1 :
                tableName = "reminders";
                break;
            case 2 :
                // parseId yields a number, so only digits from the URI enter the SQL. Example:
                // reminders/5 with selection "deleted=1" becomes "_id=5 AND (deleted=1)", and
                // selectionArgs still bind the caller's placeholders.
                tableName = "reminders";

                // constrain selectionArgs to the _id passed in URI
                StringBuilder where = new StringBuilder();
                where.append("_id")
                     .append("=")
                     .append(ContentUris.parseId(uri));

                if (selection != null) {
                    where.append(" AND (")
                         .append(selection)
                         .append(")");
                }

                selection = where.toString();
                break;
            case 3 :
                tableName = "accounts";
                // the selection is ignored: every account row is deleted
                selection = null;
                break;
            case 4 :
                tableName = "accounts";
                selection = "_id=?" + (selection != null ? " AND (" + selection + ")" : "");
                selectionArgs = prependArg(selectionArgs, uri.getLastPathSegment());
                break;
            default : {
                Logger.error(TAG, "  Unknown URI " + uri);
                Life360SilentException.report(new IllegalArgumentException("Unknown URI " + uri));
                selection = null;
                break;
            }
        }

        // An unmatched URI deletes nothing and returns 0 without opening the database.
        if (tableName == null) {
            return 0;
        }

        // execute request to delete items, return result.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int result = 0;

        db.beginTransaction();
        try {
            // Returns the number of rows removed.
            result = db.delete(tableName, selection, selectionArgs);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String tableName = null;
        switch(uriMatcher.match(uri)) {
            case 1 :
                tableName = "reminders";
                break;
            case 2 :
                // Same id constraint as delete: reminders/5 with selection "title=?" becomes
                // "_id=5 AND (title=?)".
                tableName = "reminders";

                // constrain selectionArgs to the ITEM passed in URI
                StringBuilder where = new StringBuilder();
                where.append("_id")
                     .append("=")
                     .append(ContentUris.parseId(uri));

                if (selection != null) {
                    where.append(" AND (")
                         .append(selection)
                         .append(")");
                }

                selection = where.toString();
                break;
            case 3 :
                // Unlike delete, the caller's selection is kept here.
                tableName = "accounts";
                break;
            case 4 :
                tableName = "accounts";
                // Example: accounts/3 with selection name=? and args {x} becomes _id=? AND
                // (name=?) with args {3, x}.
                selection = "_id=?" + (selection != null ? " AND (" + selection + ")" : "");
                selectionArgs = prependArg(selectionArgs, uri.getLastPathSegment());
                break;
            default : {
                selection = null;
                break;
            }
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int result = 0;
        db.beginTransaction();
        try {
            // Returns the number of rows changed.
            result = db.update(tableName, values, selection, selectionArgs);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return result;
    }

    /**
     * Builds a new array with arg first and args after it; null args gives a one-element array.
     * Example: ({a, b}, 5) gives {5, a, b}.
     */
    private static String[] prependArg(String[] args, String arg) {
        if (args == null) {
            return new String[] { arg };
        }
        String[] result = new String[args.length + 1];
        result[0] = arg;
        System.arraycopy(args, 0, result, 1, args.length);
        return result;
    }
}
