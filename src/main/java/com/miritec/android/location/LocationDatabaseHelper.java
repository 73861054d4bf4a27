/*
 * Keeps a small rolling buffer of raw Location fixes in a one-table SQLite database and reads them
 * back as Location objects. saveLocation first calls trimOldPoints, which deletes rows in
 * insertion order until at most MAX_RAW_POINTS remain, and then inserts the new fix, so the table
 * can hold MAX_RAW_POINTS + 1 rows right after a save. getAllLocations rebuilds Location objects,
 * newest COL_TIME first. A schema version change in either direction, or a full disk during an
 * insert, drops and recreates the table and discards all stored points.
 */
package com.miritec.android.location;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import com.miritec.utils360.error_handling.Life360SilentException;

import java.util.ArrayList;
import java.util.List;

public class LocationDatabaseHelper extends SQLiteOpenHelper
//*********************************************************************************************************
{
    private static final String DATABASE_NAME = "LocationRawPointsDB";
    private static final int DATABASE_VERSION = 1;
    private static final String LAT = "COL_LAT";
    private static final String LON = "COL_LON";
    private static final String TIME = "COL_TIME";
    private static final String ACCURACY = "COL_ACCURACY";
    private static final String SPEED = "COL_SPEED";
    private static final String ALTITUDE = "COL_ALTITUDE";
    private static final String BEARING = "COL_BEARING";
    private static final String PROVIDER = "COL_PROVIDER";

    /**
     * Counts rows by fetching every row and reading Cursor.getCount; trimming keeps the table
     * small enough for this.
     */
    private static final String MAX_COUNT = "SELECT * FROM LocationRawPointsTable";
    /**
     * Removes the single row with the lowest ROWID. Because _id is INTEGER PRIMARY KEY
     * AUTOINCREMENT, it aliases ROWID and only grows, so this is the earliest inserted row
     * whatever its COL_TIME.
     */
    private static final String DELETE_LAST_SQL = "DELETE FROM LocationRawPointsTable WHERE ROWID IN (SELECT ROWID FROM LocationRawPointsTable ORDER BY ROWID ASC LIMIT 1)";

    private static final String CREATE_LOCATION_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " +
                    "LocationRawPointsTable" +
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    TIME + " INTEGER NOT NULL," +
                    LAT + " REAL," +
                    LON + " REAL," +
                    ACCURACY + " REAL," +
                    SPEED + " REAL," +
                    ALTITUDE + " REAL," +
                    BEARING + " REAL," +
                    PROVIDER + " TEXT)";

    /**
     * With 5, the table can hold 6 rows right after saveLocation adds its fix, because trimming
     * runs before the insert.
     */
    private static final int MAX_RAW_POINTS = 5;

    public LocationDatabaseHelper(Context context)
    //*****************************************************************************************************
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs the drop in its own transaction; a failure is reported and swallowed, so callers go on
     * to onCreate regardless.
     */
    private void dropTable(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            db.execSQL("DROP TABLE IF EXISTS LocationRawPointsTable");
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Life360SilentException.report(e);
        } finally {
            db.endTransaction();
        }
    }

    // Deletes the oldest rows until no more than MAX_RAW_POINTS remain
    private void trimOldPoints() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor maxCountCursor = db.rawQuery(MAX_COUNT, null);
        if (maxCountCursor == null) {
            return;
        }
        int totalRows = maxCountCursor.getCount();
        maxCountCursor.close();

        // Deletes one row per pass and then recounts, so 8 rows take three passes (8, 7, 6, then 5
        // left). Any SQLException stops the loop and leaves the remaining rows as they are.
        while (totalRows > MAX_RAW_POINTS)
        {
            try {
                db.beginTransaction();
                db.execSQL(DELETE_LAST_SQL);
                // Marked successful before the recount so that endTransaction in the finally block
                // commits the delete; if execSQL throws, the mark is skipped and endTransaction
                // rolls the delete back.
                db.setTransactionSuccessful();

                maxCountCursor = db.rawQuery(MAX_COUNT, null);
                totalRows = maxCountCursor.getCount();
                maxCountCursor.close();
            }
            catch (SQLException e) {
                Life360SilentException.report(e);
                break;
            }
            finally {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
            }
        }
    }


    /**
     * Returns null, not an empty list, when the query gives no cursor or no rows, so callers must
     * handle null.
     */
    public List<Location> getAllLocations() {
        String[] around = {TIME, LAT, LON, ACCURACY, SPEED, ALTITUDE, BEARING, PROVIDER};
        SQLiteDatabase db = getReadableDatabase();
        Cursor news = db.query("LocationRawPointsTable", around, null, null, null, null, "COL_TIME DESC", null);
        if (news == null) {
            return null;
        }
        if (news.getCount() == 0) {
            news.close();
            return null;
        }
        final List<Location> locations = new ArrayList<>();
        news.moveToFirst();
        while (!news.isAfterLast()) {
            // Columns are looked up by name with getColumnIndexOrThrow, so a table without one of
            // these columns throws IllegalArgumentException here.
            final Location location = new Location(news.getString(news.getColumnIndexOrThrow(PROVIDER)));
            location.setTime(news.getLong(news.getColumnIndexOrThrow(TIME)));
            location.setLatitude(news.getDouble(news.getColumnIndexOrThrow(LAT)));
            location.setLongitude(news.getDouble(news.getColumnIndexOrThrow(LON)));
            location.setAccuracy(news.getFloat(news.getColumnIndexOrThrow(ACCURACY)));
            location.setSpeed(news.getFloat(news.getColumnIndexOrThrow(SPEED)));
            location.setAltitude(news.getDouble(news.getColumnIndexOrThrow(ALTITUDE)));
            location.setBearing(news.getFloat(news.getColumnIndexOrThrow(BEARING)));
            locations.add(location);
            news.moveToNext();
        }
        news.close();
        return locations;
    }

    public void saveLocation(final Location location)
    //*********************************************************************************************************************
    {
        // Trimming comes before the insert, so the fix being saved is never the row removed.
        trimOldPoints();

        ContentValues contentValues = new ContentValues();
        contentValues.put(TIME, location.getTime());
        contentValues.put(LAT, location.getLatitude());
        contentValues.put(LON, location.getLongitude());
        contentValues.put(ACCURACY, location.getAccuracy());
        contentValues.put(SPEED, location.getSpeed());
        contentValues.put(ALTITUDE, location.getAltitude());
        contentValues.put(BEARING, location.getBearing());
        contentValues.put(PROVIDER, location.getProvider());
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.insertOrThrow("LocationRawPointsTable", null, contentValues);
        } catch (SQLiteFullException ex) {
            Life360SilentException.report(ex);
            dropTable(getWritableDatabase());
            onCreate(getWritableDatabase());
        } catch (SQLException ex) {
            Life360SilentException.report(ex);
        }
    }

    /**
     * CREATE TABLE IF NOT EXISTS lets this run after dropTable or on an existing table; errors are
     * reported and swallowed.
     */
    @Override
    public void onCreate(final SQLiteDatabase db)
    //**************************************************************************************************
    {
        db.beginTransaction();
        try {
            db.execSQL(CREATE_LOCATION_TABLE_SQL);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Life360SilentException.report(e);
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTable(db);
        onCreate(db);
    }

    /**
     * Downgrades take the same drop-and-recreate path as upgrades, so opening an older-versioned
     * database does not throw.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTable(db);
        onCreate(db);
    }
}
