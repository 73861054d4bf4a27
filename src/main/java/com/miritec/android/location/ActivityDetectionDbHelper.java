/*
 * Persists detected-activity snapshots in one SQLite table, with one row per snapshot holding the
 * serialized JSON, an activity name and a timestamp. Every read sorts rows by that timestamp
 * descending, so "latest" means the row with the largest timestamp. Writers either append a row or
 * overwrite the newest one. readActivities copies all rows into a caller's JSONArray with an age
 * relative to a supplied time, and first prunes the table when it holds more than 250 rows. Any
 * schema version change drops and recreates the table, discarding every stored row.
 */
package com.miritec.android.location;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;

import com.miritec.utils360.error_handling.Life360SilentException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDetectionDbHelper extends SQLiteOpenHelper
{
    /**
     * Changing this number triggers onUpgrade or onDowngrade on the next open, and both of them
     * delete every stored row.
     */
    private static final int DATABASE_VERSION = 6;

    private static final String DATABASE_NAME = "activityDetectionDB";

    private static final String TABLE = "activityTable";
    /**
     * Column holding the whole JSON snapshot as text; readActivities expects it to contain an
     * "activities" array.
     */
    private static final String ACTIVITIES = "activitiesRow";
    
    private static final String ACTIVITY_NAME = "activityName";
    
    /**
     * Declared REAL in onCreate but written from a long; sorting and deleteOlderThan compare it
     * numerically.
     */
    private static final String UTC = "utcRow";

    public ActivityDetectionDbHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Builds the row for both the insert and the update path, so both write the same three columns
     * from the same inputs.
     */
    private ContentValues buildValues(JSONObject json, String name, long utc) {

        ContentValues values = new ContentValues();
        values.put(ACTIVITIES, json.toString());
        values.put(ACTIVITY_NAME, name);
        values.put(UTC, utc);
        
        return values;
    }
    
    /**
     * Returns a cursor already on the newest row, or null when the table is empty; the caller owns
     * a non-null cursor and must close it.
     */
    private Cursor queryLatest() {
        String[] columns = {ACTIVITIES, UTC};
        
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(
                TABLE, 
                columns, 
                null, 
                null, 
                null, 
                null, 
                // order by most recent first
                UTC + " DESC", 
                null);
        
        if( cursor == null) {
            return null;
        }
        else if( cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        
        // move to the latest activity
        cursor.moveToFirst();
        
        return cursor;
    }
    
    /**
     * Overwrites the newest row in place instead of adding one, keeping its _id. With an empty
     * table nothing is written, so the first snapshot has to go through insertActivity. A null
     * json is ignored.
     */
    public void updateLatest(JSONObject json, String activityName, long utc) {
        if(json == null)
            return;
        
        String[] columns = {"_id"};
        
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(
                TABLE, 
                columns, 
                null, 
                null, 
                null, 
                null, 
                // order by most recent first
                UTC + " DESC", 
                null);

        if( cursor == null) {
            return;
        } else if( cursor.getCount() == 0) {
            cursor.close();
            return;
        }

        // move to the latest activity
        cursor.moveToFirst();
        // The id is concatenated into the where clause; it comes from the table's own integer key,
        // not from caller input.
        long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        ContentValues values = buildValues(json, activityName, utc);

        db = this.getWritableDatabase();
        // If several rows share the highest timestamp, the row that gets updated depends on the
        // order SQLite returns them in.
        db.update(TABLE, values, "_id=" + id, null);
        cursor.close();
    }

    /**
     * Appends a new row; a null json is ignored.
     */
    public void insertActivity(JSONObject json, String activityName, long utc)
    {
        if(json == null)
            return;
        
        ContentValues values = buildValues(json, activityName, utc);

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.insert(TABLE, null, values);
        } catch (SQLiteFullException sfe) {
            Life360SilentException.report(sfe);
            dropTable(this.getWritableDatabase());
            onCreate(this.getWritableDatabase());
        }
    }
    
    /**
     * Returns the activity name of the newest row, or null when the table is empty.
     */
    public String getLatestActivityName() throws JSONException
    {
        String[] columns = {ACTIVITY_NAME, UTC};
        
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(
                TABLE, 
                columns, 
                null, 
                null, 
                null, 
                null, 
                // order by most recent first
                UTC + " DESC", 
                null);
        
        if( cursor == null) {
            return null;
        } else if( cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        
        // move to the latest activity
        cursor.moveToFirst();
        
        String activityName = 
                cursor.getString(cursor.getColumnIndexOrThrow(ACTIVITY_NAME));
        
        cursor.close();

        return activityName;
    }
    
    /**
     * Appends one object per stored row to the given array, newest first, and returns the array's
     * total length, which also counts any entries the caller put there beforehand.
     */
    public int readActivities(JSONArray activities, long now) throws JSONException {
        Cursor cursor = queryLatest();
        if(cursor == null)
            return 0;
        
        // with more than 250 rows, take the utc of the row at position 50
        // and delete all activities that happened at or before that time.
        if( cursor.getCount() > 250) {
            // Example: with 300 rows and the row at position 50 stamped T, every row with a
            // timestamp at or below T is deleted, leaving at most the 50 newer rows; rows before
            // position 50 that tie with T are deleted too.
            cursor.moveToPosition(50);
            deleteOlderThan(cursor.getLong(cursor.getColumnIndexOrThrow(UTC)));
            cursor.moveToFirst();
        }
        
        while(!cursor.isAfterLast()) {

            JSONObject activity = new JSONObject();
            // Age is now minus the stored timestamp, in whatever unit the caller uses for both;
            // now 10000 and a stored 7000 give 3000.
            activity.put(
                    "age", 
                    now - 
                    cursor.getLong(cursor.getColumnIndexOrThrow(UTC)));

            JSONObject empty = null;
            try
            {
                String serializedJSON = cursor
                        .getString(cursor.getColumnIndexOrThrow(ACTIVITIES));
                JSONObject activitiesFromDB = new JSONObject(serializedJSON);
                empty = activitiesFromDB;
            }
            catch(JSONException e)
            {
                // A row whose stored text is not valid JSON is reported and still added, carrying
                // only its age.
                Life360SilentException.report(e);
            }
            
            if(empty != null)
                activity.put("activities", empty.getJSONArray("activities"));
            activities.put(activity);
            cursor.moveToNext();
        }

        int numActivities = activities.length();
        cursor.close();
        return numActivities;
    }
    
    /**
     * Deletes every row whose timestamp is at or before utc. The delete runs inside a transaction
     * so it is all-or-nothing, and a SQLite error is reported and leaves the table unchanged.
     */
    public void deleteOlderThan(long utc) {

        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
        // The bound string is compared numerically against the REAL column under SQLite's affinity
        // rules.
        String[] args = {Long.toString(utc)};
        db.delete(
                TABLE, 
                UTC + "<=?", 
                args);
        db.setTransactionSuccessful();
        } catch(SQLiteException e) {
            Life360SilentException.report(e);
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
    	db.beginTransaction();
        try {
            // IF NOT EXISTS lets this run again after dropTable, or against an existing table,
            // without error. AUTOINCREMENT keeps _id values from being reused after deletions.
            final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + ACTIVITIES + " TEXT,"
                    + ACTIVITY_NAME +" TEXT,"
                    + UTC + " REAL"
                    + ")";
            db.execSQL(CREATE_TABLE);
            db.setTransactionSuccessful();
        }catch(SQLException e){
    		Life360SilentException.report(e);
    	}finally{
    		db.endTransaction();
    	}
    }

    /**
     * Public so insertActivity can clear the table on a full disk. A failure is reported rather
     * than thrown, so callers go on into onCreate either way.
     */
    public void dropTable(SQLiteDatabase db) {
    	db.beginTransaction();
        try {
        String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE;
        db.execSQL(DROP_TABLE);
        db.setTransactionSuccessful();
        } catch(SQLException e) {
            Life360SilentException.report(e);
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        String msg = "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data";
        // Dropping and then recreating means the new schema always starts empty, whatever the old
        // version held.
        dropTable(db);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        String msg = "Downgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data";
        // Downgrades get the same wipe, so a version mismatch in either direction loses the stored
        // data.
        dropTable(db);
        onCreate(db);
    }
    
}
