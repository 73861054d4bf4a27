/*
 * Stores key/value header maps in SQLite, each under a time supplied by the caller. Each map is
 * serialised to a JSON object string in one row. saveFilteredPoints first removes rows by age and
 * by count, then inserts. getFilteredPoints returns every row's X-UserContext object together with
 * the newest and oldest row times, and deleteRange removes rows inside an inclusive time span. A
 * version change or a full disk drops the table and recreates it empty.
 */
package com.miritec.android.location.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;

import com.miritec.utils360.error_handling.Life360SilentException;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilteredPointsDbHelper extends SQLiteOpenHelper {
    private final static String DATABASE_NAME = "LocationFilteredPointsDB";
    /**
     * A different version on open triggers onUpgrade or onDowngrade, both of which drop all stored
     * rows.
     */
    private final static int DATABASE_VERSION = 1;

    private final static String TABLE_NAME = "LocationFilteredPointsTable";
    private final static String COL_TIME = "COL_TIME";
    private final static String COL_LOCATION_HEADER = "COL_LOCATION_HEADER";

    public FilteredPointsDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                       "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                       COL_TIME + " INTEGER NOT NULL," +
                       COL_LOCATION_HEADER + " TEXT)");
            db.setTransactionSuccessful();
        } catch (SQLException ex) {
            Life360SilentException.report(ex);
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTable(db);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTable(db);
        onCreate(db);
    }

    private void dropTable(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            db.setTransactionSuccessful();
        } catch (SQLException ex) {
            Life360SilentException.report(ex);
        } finally {
            db.endTransaction();
        }
    }

    private void trimOldEntries() {
        SQLiteDatabase db = this.getWritableDatabase();
        // The last argument is the LIMIT clause, so the cursor holds at most the 200 newest times,
        // in descending order.
        Cursor cur = db.query(TABLE_NAME, new String[] {COL_TIME},
                                     null, null, null, null,
                                     COL_TIME + " DESC",
                                     Long.toString(200L));

        if (cur != null) {
            // Delete rows older than one day, and rows at or below the 200th newest time
            long cutoffColTime = System.currentTimeMillis() - 86400000L;

            // The cutoff becomes the later of one day ago and the 200th newest time. Example: with
            // 250 rows all from the last hour, position 199 holds the 200th newest time T, which
            // is newer than one day ago. Every row at or before T is deleted, leaving 199 rows if
            // the times are distinct, and the following insert brings the count to 200.
            if (cur.getCount() >= 200) {
                cur.moveToPosition(199);
                int colTimeColumn = cur.getColumnIndexOrThrow(COL_TIME);
                long loggedColTime = cur.getLong(colTimeColumn);
                if (loggedColTime > cutoffColTime) cutoffColTime = loggedColTime;
            }

            cur.close();

            // The cutoff is bound as an argument and the comparison is inclusive. With fewer than
            // 200 rows, only the one-day age rule applies.
            db.delete(TABLE_NAME, COL_TIME + "<= ?", new String[] {Long.toString(cutoffColTime)});
        }
    }

    /**
     * Holds the parsed user contexts with the COL_TIME of the newest (first) and oldest (last)
     * rows read. The fields are public and can be changed after construction.
     */
    public static class FilteredPointsResult {
        public JSONArray userContexts;
        public long oldestTime;
        public long newestTime;

        FilteredPointsResult(JSONArray userContexts, long oldestTime, long newestTime) {
            this.userContexts = userContexts;
            this.oldestTime = oldestTime;
            this.newestTime = newestTime;
        }
    }

    public void saveFilteredPoints(Map<String, String> locationHeader, long colTime) {
        // A null or empty map returns before trimming, so nothing is deleted or written.
        if (locationHeader == null || locationHeader.size() == 0) return;

        trimOldEntries();

        ContentValues vals = new ContentValues();
        // JSONObject turns the map into a flat object of string values, and its text is what gets
        // stored.
        String locationHeaderStr = new JSONObject(locationHeader).toString();
        vals.put(COL_TIME, colTime);
        vals.put(COL_LOCATION_HEADER, locationHeaderStr);

        try {
            this.getWritableDatabase().insert(TABLE_NAME, null, vals);
        } catch (SQLiteFullException ex) {
            // Disk is full. Drop table and try to create it.
            Life360SilentException.report(ex);
            dropTable(this.getWritableDatabase());
            onCreate(this.getWritableDatabase());
        }
    }

    public void deleteRange(long minTime, long maxTime) {
        SQLiteDatabase db = this.getWritableDatabase();
        // BETWEEN is inclusive at both ends. If minTime is greater than maxTime, no row matches
        // and nothing is deleted.
        db.delete(TABLE_NAME, COL_TIME + " BETWEEN " + minTime + " AND " + maxTime, null);
    }

    public FilteredPointsResult getFilteredPoints() {
        String[] projection = { COL_TIME, COL_LOCATION_HEADER };
        SQLiteDatabase db = this.getReadableDatabase();
        // Rows come newest first, so the first row gives newestTime and the last row gives
        // oldestTime.
        Cursor cur = db.query(TABLE_NAME, projection, null, null, null, null, COL_TIME + " DESC", null);

        if (cur == null) return null;

        if (cur.getCount() == 0) {
            cur.close();
            return null;
        }

        JSONArray userContexts = new JSONArray();

        cur.moveToFirst();
        long newestTime = cur.getLong(cur.getColumnIndexOrThrow(COL_TIME));

        while (!cur.isAfterLast()) {
            try {
                // Parsing takes two steps. The stored text is parsed as an object, then its
                // X-UserContext value, itself JSON text, is parsed again. A missing key or
                // malformed text throws JSONException, and that row is reported and skipped. So
                // userContexts can be shorter than the row count, or even empty, while the times
                // still span all rows.
                JSONObject obj = new JSONObject(cur.getString(cur.getColumnIndexOrThrow(COL_LOCATION_HEADER)));
                JSONObject userContext = new JSONObject(obj.getString("X-UserContext"));
                userContexts.put(userContext);
            } catch (JSONException ex) {
                Life360SilentException.report(ex);
            }
            cur.moveToNext();
        }

        // The cursor is past the end after the loop, so it is moved back to the last row, which is
        // the oldest.
        cur.moveToLast();
        long oldestTime = cur.getLong(cur.getColumnIndexOrThrow(COL_TIME));

        cur.close();

        return new FilteredPointsResult(userContexts, oldestTime, newestTime);
    }

}
