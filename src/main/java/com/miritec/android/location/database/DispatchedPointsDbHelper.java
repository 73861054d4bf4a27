/*
 * Keeps a small SQLite table of location points. Each android Location's time, coordinates,
 * accuracy, speed, altitude, bearing and provider goes into one row. savePoint trims the table
 * before every insert, and getLastPoint rebuilds a new Location from the row with the greatest
 * COL_TIME. A schema version change in either direction drops the table and recreates it empty.
 * SQL errors in create, drop and trim are handed to the silent-exception helper and not rethrown.
 * A full disk on insert also drops and recreates the table, losing every stored point.
 */
package com.miritec.android.location.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import com.miritec.utils360.error_handling.Life360SilentException;

public class DispatchedPointsDbHelper extends SQLiteOpenHelper {
    private final static String DATABASE_NAME = "LocationPointsDispatchedDB";
    /**
     * Changing this value makes onUpgrade or onDowngrade run, and both discard every stored point.
     */
    private final static int DATABASE_VERSION = 1;

    private final static String TABLE_NAME = "LocationPointsDispatchedTable";
    private final static String COL_TIME = "COL_TIME";
    private final static String COL_LAT = "COL_LAT";
    private final static String COL_LON = "COL_LON";
    private final static String COL_ACCURACY = "COL_ACCURACY";
    private final static String COL_SPEED = "COL_SPEED";
    private final static String COL_ALTITUDE = "COL_ALTITUDE";
    private final static String COL_BEARING = "COL_BEARING";
    private final static String COL_PROVIDER = "COL_PROVIDER";

    public DispatchedPointsDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // IF NOT EXISTS lets onCreate run after dropTable or on an existing file without
            // failing. Only COL_TIME is NOT NULL; the other columns accept NULL.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                       "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                       COL_TIME + " INTEGER NOT NULL," +
                       COL_LAT + " REAL," +
                       COL_LON + " REAL," +
                       COL_ACCURACY + " REAL," +
                       COL_SPEED + " REAL," +
                       COL_ALTITUDE + " REAL," +
                       COL_BEARING + " REAL," +
                       COL_PROVIDER + " TEXT)");
            db.setTransactionSuccessful();
        } catch (SQLException ex) {
            Life360SilentException.report(ex);
        } finally {
            // endTransaction commits only when setTransactionSuccessful was reached; after an
            // SQLException it rolls the CREATE back, and the error has already been reported.
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The old version number is ignored, so there is no migration: the table and all its rows
        // are dropped first, then rebuilt empty.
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

    /**
     * queryNumEntries runs a COUNT over the table, so there is no cursor to close; an empty table
     * gives 0.
     */
    protected long countEntries() {
        SQLiteDatabase db = this.getReadableDatabase();
        return DatabaseUtils.queryNumEntries(db, TABLE_NAME);
    }

    /**
     * This runs only at five or more rows and keeps the four with the highest COL_TIME, so with
     * savePoint the table never exceeds five rows. For example, times 1 to 7 leave 4 to 7, and
     * then inserting 8 gives 4, 5, 6, 7, 8.
     */
    private void trimOldEntries() {
        SQLiteDatabase db = this.getReadableDatabase();
        // Below five rows nothing is deleted.
        if (countEntries() < 5) return;

        try {
            db.beginTransaction();
            // Keep only the four rows with the highest COL_TIME
            db.execSQL("DELETE FROM " + TABLE_NAME + " WHERE ROWID NOT IN " +
                       "(SELECT ROWID FROM " + TABLE_NAME + " ORDER BY " + COL_TIME + " DESC LIMIT 4)");
            db.setTransactionSuccessful();
        } catch (SQLException ex) {
            Life360SilentException.report(ex);
        } finally {
            // beginTransaction sits inside the try, so if it throws there is no open transaction;
            // the check avoids ending one that never began.
            if (db.inTransaction()) db.endTransaction();
        }
    }

    public Location getLastPoint() {
        String[] projection = { COL_TIME, COL_LAT, COL_LON, COL_ACCURACY,
                                COL_SPEED, COL_ALTITUDE, COL_BEARING, COL_PROVIDER };

        SQLiteDatabase db = this.getReadableDatabase();
        // Ordering by COL_TIME descending puts the newest point first; the order among rows with
        // equal times is not fixed by this query.
        Cursor cur = db.query(TABLE_NAME, projection, null, null, null, null, COL_TIME + " DESC", null);

        if (cur == null) return null;

        // An empty table yields null, the same as a null cursor, so callers get null whenever no
        // point is stored.
        if (cur.getCount() == 0) {
            cur.close();
            return null;
        }

        cur.moveToFirst();

        // The provider column may be NULL, in which case the Location gets a null provider.
        Location location = new Location(cur.getString(cur.getColumnIndexOrThrow(COL_PROVIDER)));
        location.setTime(cur.getLong(cur.getColumnIndexOrThrow(COL_TIME)));
        location.setLatitude(cur.getDouble(cur.getColumnIndexOrThrow(COL_LAT)));
        location.setLongitude(cur.getDouble(cur.getColumnIndexOrThrow(COL_LON)));
        // Accuracy, speed and bearing are floats in Location but are stored as REAL, so they come
        // back through getFloat.
        location.setAccuracy(cur.getFloat(cur.getColumnIndexOrThrow(COL_ACCURACY)));
        location.setSpeed(cur.getFloat(cur.getColumnIndexOrThrow(COL_SPEED)));
        location.setAltitude(cur.getDouble(cur.getColumnIndexOrThrow(COL_ALTITUDE)));
        location.setBearing(cur.getFloat(cur.getColumnIndexOrThrow(COL_BEARING)));

        cur.close();

        return location;
    }

    public void savePoint(Location location) {
        // Trimming runs before the insert so the new point is never deleted. For example, with
        // five rows stored, the trim leaves four and the insert brings the count back to five.
        this.trimOldEntries();

        ContentValues vals = new ContentValues();
        // getTime is the Location's fix time in milliseconds since the epoch, which is the value
        // both the trim and getLastPoint sort on.
        vals.put(COL_TIME, location.getTime());
        vals.put(COL_LAT, location.getLatitude());
        vals.put(COL_LON, location.getLongitude());
        vals.put(COL_ACCURACY, location.getAccuracy());
        vals.put(COL_SPEED, location.getSpeed());
        vals.put(COL_ALTITUDE, location.getAltitude());
        vals.put(COL_BEARING, location.getBearing());
        vals.put(COL_PROVIDER, location.getProvider());

        try {
            this.getWritableDatabase().insert(TABLE_NAME, null, vals);
        } catch (SQLiteFullException ex) {
            // Disk is full. Drop table and try to create it.
            Life360SilentException.report(ex);
            // The writable handle is fetched again for each call; after the drop, onCreate
            // rebuilds the empty table, and the point that failed to insert is not retried.
            dropTable(this.getWritableDatabase());
            onCreate(this.getWritableDatabase());
        }
    }
}
