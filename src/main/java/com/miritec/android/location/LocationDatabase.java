/*
 * Stores location fixes, cell observations, named policies, key/value strings and timed duration
 * records in one SQLite database. Reads and writes go through a writable handle that is opened on
 * first use and cached in database; close() clears that cache so the next call reopens the file.
 * Query methods build typed cursor subclasses through private factories passed to
 * rawQueryWithFactory and move them to the first row before returning, leaving the caller to close
 * them. Some writers answer a full-disk exception by dropping and recreating every table, and
 * other SQLite errors by deleting the database file and rebuilding it, so any stored data can
 * vanish on a failed write.
 */
package com.miritec.android.location;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQuery;
import android.provider.BaseColumns;
import com.miritec.android.shared.utils.L360Log;

/**
 * Manages database updating and creation for locations and cells tables.
 */
public class LocationDatabase extends SQLiteOpenHelper {

    /**
     * Raising this value makes the helper call onUpgrade on the next open, which discards every
     * table's data rather than migrating it.
     */
    private static final int DB_VERSION = 21;

    private static final String DB_NAME = "360LocationDB";

    private static final String LOCATIONS_TABLE_NAME = "locations";
    /**
     * Holds two kinds of rows. Managed rows (is_managed = 1) are found by time or id. Unmanaged
     * rows (is_managed = 0) are found by the text loc_id. Nothing in the schema makes loc_id
     * unique; saveUnmanagedLocation's update-then-insert is what keeps one row per id.
     */
    private static final String CREATE_LOCATIONS_TABLE =
            "CREATE TABLE IF NOT EXISTS " + LOCATIONS_TABLE_NAME
                    + " ("
                    + BaseColumns._ID            + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + LocationColumns.IS_MANAGED + " INTEGER NOT NULL,"
                    + LocationColumns.TIME       + " INTEGER NOT NULL,"
                    + LocationColumns.LOC_COUNT  + " INTEGER,"
                    + LocationColumns.LAT        + " REAL,"
                    + LocationColumns.LON        + " REAL,"
                    + LocationColumns.ACCURACY   + " REAL,"
                    + LocationColumns.SPEED      + " REAL,"
                    + LocationColumns.ALTITUDE   + " REAL,"
                    + LocationColumns.BEARING    + " REAL,"
                    + LocationColumns.BSSID      + " TEXT," 
                    + LocationColumns.COL_LMODE + " TEXT,"
                    + LocationColumns.PROVIDER   + " TEXT,"
                    + LocationColumns.LOC_ID     + " TEXT"
                    + ")";

    private static final String CELLS_TABLE_NAME = "cells";
    /**
     * One row per cell observation; rows are only appended by insertCell, read in time order and
     * removed one by one by id.
     */
    private static final String CREATE_CELLS_TABLE =
            "CREATE TABLE IF NOT EXISTS " + CELLS_TABLE_NAME
                    + " ("
                    + BaseColumns._ID       + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + CellColumns.TIME      + " INTEGER NOT NULL,"
                    + CellColumns.TYPE      + " INTEGER,"
                    + CellColumns.CELL_ID   + " INTEGER,"
                    + CellColumns.SYSLOC_ID + " INTEGER,"
                    + CellColumns.NETID     + " INTEGER"
                    + ")";
    private static final String POLICY_TABLE_NAME = "policy";
    /**
     * Has no key column, so a policy name maps to one row only because savePolicy updates an
     * existing row before it inserts; active holds 1 or 0.
     */
    private static final String CREATE_POLICY_TABLE =
            "CREATE TABLE IF NOT EXISTS " + POLICY_TABLE_NAME
                    + " ("
                    + PolicyColumns.ACTIVE + " INTEGER NOT NULL,"
                    + PolicyColumns.POLICY + " TEXT"
                    + ")";

    private static final String SQL_DICT_TABLE_NAME = "sqldict";
    /**
     * Key/value store with no uniqueness constraint; putSqlDictValue keeps one row per key by
     * updating before inserting.
     */
    private static final String CREATE_SQL_DICT_TABLE =
            "CREATE TABLE IF NOT EXISTS " + SQL_DICT_TABLE_NAME
                    + " ("
                    + SQLDictColumns.KEY   + " TEXT NOT NULL,"
                    + SQLDictColumns.VALUE + " TEXT"
                    + ")";
    
    private static final String SMARTREALTIME_TABLE_NAME = "smartRealTime";
    /**
     * Each row records a start time and a duration; the count, sum and delete methods below split
     * rows at a cutoff start time.
     */
    private static final String CREATE_SMARTREALTIME_TABLE =
    		"CREATE TABLE IF NOT EXISTS " + SMARTREALTIME_TABLE_NAME
    		+ " ("
    		+ BaseColumns._ID        + " INTEGER PRIMARY KEY AUTOINCREMENT,"
    		+ SmartRealTimeColumns.START_TIME + " INTEGER,"
    		+ SmartRealTimeColumns.DURATION + " INTEGER"
    		+ ")";

    /**
     * Kept so recreateDatabase can delete the database file by name.
     */
    private Context context;
    /**
     * Cached writable handle; null until first use and again after close().
     */
    private SQLiteDatabase database;

	/**
	 * The first call opens the file, which is when the helper runs onCreate or onUpgrade if
	 * needed; later calls reuse the same handle until close() resets it.
	 */
	private SQLiteDatabase getCachedDatabase() {
		if (database == null) {			
			database = getWritableDatabase();
		}
		return database;
	}

	/**
	 * Column names shared by the CREATE statement, the insert and update code, the SELECT strings
	 * and the cursor accessors; renaming one value renames the column everywhere, and onCreate
	 * builds the new schema only for a fresh or upgraded database.
	 */
	public interface LocationColumns {
        public static final String LOC_COUNT = "loc_count";
        public static final String LON = "lon";
        public static final String LAT = "lat";
        public static final String LOC_ID = "loc_id";
        public static final String TIME = "time";
        public static final String IS_MANAGED = "is_managed";
        public static final String PROVIDER = "provider";
        public static final String ACCURACY = "accuracy";
        public static final String BSSID		    = "bssid";
        public static final String COL_LMODE     = "COL_LMODE";
        public static final String SPEED    = "speed";
        public static final String ALTITUDE = "altitude";
        public static final String BEARING  = "bearing";
    }

    /**
     * Each accessor looks the column up by name on every call, so it throws if the query did not
     * select that column. The three location queries select the same twelve columns; is_managed
     * and loc_id are not among them and have no accessor.
     */
    public static class LocationsCursor extends SQLiteCursor {
        /**
         * Constant names go into ORDER BY through toString, so each must spell a real column of
         * the locations table; time and accuracy do.
         */
        public enum SortBy { time, accuracy };

        /**
         * Passing this factory to rawQueryWithFactory is what makes the returned cursor safe to
         * cast to LocationsCursor.
         */
        private static class LocationsCursorFactory implements SQLiteDatabase.CursorFactory {
            @Override
            public Cursor newCursor(
                    SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable, SQLiteQuery query) {
                return new LocationsCursor(db, masterQuery, editTable, query);
            }
        }

        /**
         * Package-private: cursors are only created by the factory above during a query.
         */
        LocationsCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
            super(db, driver, editTable, query);
        }

        public long getId() {
            return getLong(getColumnIndexOrThrow(BaseColumns._ID));
        }

        public long getTime() {
            return getLong(getColumnIndexOrThrow(LocationColumns.TIME));
        }

        public double getLat() {
            return getDouble(getColumnIndexOrThrow(LocationColumns.LAT));
        }

        public double getLon() {
            return getDouble(getColumnIndexOrThrow(LocationColumns.LON));
        }

        /**
         * Accuracy is stored as REAL and read back narrowed to float.
         */
        public float getAccuracy() {
            return getFloat(getColumnIndexOrThrow(LocationColumns.ACCURACY));
        }
        
        public float getSpeed() {
        	return getFloat(getColumnIndexOrThrow(LocationColumns.SPEED));
        }
        
        public double getAltitude() {
        	return getDouble(getColumnIndexOrThrow(LocationColumns.ALTITUDE));
        }
        
        public float getBearing() {
        	return getFloat(getColumnIndexOrThrow(LocationColumns.BEARING));
        }

        public String getProvider() {
            return getString(getColumnIndexOrThrow(LocationColumns.PROVIDER));
        }

        /**
         * Both insert paths store 0 here; only replaceLocation stores a caller-given count.
         */
        public int getLocCount() {
            return getInt(getColumnIndexOrThrow(LocationColumns.LOC_COUNT));
        }

        public String getBssid() {
            return getString(getColumnIndexOrThrow(LocationColumns.BSSID));
        }
        
        /**
         * Column name is upper-case, unlike the others; lookups by name must use it as it stands.
         */
        public String getColLmode() {
            return getString(getColumnIndexOrThrow(LocationColumns.COL_LMODE));
        }
    }


    /**
     * Private because policies are only read through PolicyCursor and written through savePolicy.
     */
    private interface PolicyColumns {
        public static final String ACTIVE = "active";
        public static final String POLICY = "policy";
    }

    public interface CellColumns {
        public static final String TIME      = "time";
        public static final String TYPE      = "type";
        public static final String CELL_ID   = "cellid";
        public static final String SYSLOC_ID = "syslocid";
        public static final String NETID     = "netid";
    }

    /**
     * Typed access to rows from queryCells; every accessor matches a column that query selects.
     */
    public static class CellCursor extends SQLiteCursor {
        /**
         * Only time is offered because the constant name is pasted into ORDER BY and must equal a
         * cells column.
         */
        public enum SortBy { time };

        /**
         * Makes rawQueryWithFactory return a CellCursor so queryCells can cast it.
         */
        private static class CellCursorFactory implements SQLiteDatabase.CursorFactory {
            @Override
            public Cursor newCursor(
                    SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable, SQLiteQuery query) {
                return new CellCursor(db, masterQuery, editTable, query);
            }
        }

        CellCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
            super(db, driver, editTable, query);
        }

        public long getId() {
            return getLong(getColumnIndexOrThrow(BaseColumns._ID));
        }

        public long getTime() {
            return getLong(getColumnIndexOrThrow(CellColumns.TIME));
        }

        public int getType() {
            return getInt(getColumnIndexOrThrow(CellColumns.TYPE));
        }

        public int getCellId() {
            return getInt(getColumnIndexOrThrow(CellColumns.CELL_ID));
        }

        public int getSyslocId() {
            return getInt(getColumnIndexOrThrow(CellColumns.SYSLOC_ID));
        }

        public int getNetId() {
            return getInt(getColumnIndexOrThrow(CellColumns.NETID));
        }
    }

    /**
     * Exposes only the policy name; queryActivePolicy also selects active, but its WHERE clause
     * already fixes it at 1.
     */
    public static class PolicyCursor extends SQLiteCursor {

        private static class PolicyCursorFactory implements SQLiteDatabase.CursorFactory {
            @Override
            public Cursor newCursor(
                    SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable, SQLiteQuery query) {
                return new PolicyCursor(db, masterQuery, editTable, query);
            }
        }

        PolicyCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
            super(db, driver, editTable, query);
        }

        public String getPolicy() {
            return getString(getColumnIndexOrThrow(PolicyColumns.POLICY));
        }
    }

    private interface SQLDictColumns {
        public static final String KEY   = "key";
        public static final String VALUE = "value";
    }

    private interface SmartRealTimeColumns {
    	public static final String START_TIME = "startTime";
    	public static final String DURATION = "duration";
    }

    /**
     * Does not open the database; the first getCachedDatabase call does.
     */
    public LocationDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    @Override
	public synchronized void close() {
		// The superclass closes the handle it opened; clearing the cache after it stops
		// getCachedDatabase from returning that closed handle.
		super.close();
		database = null;
	}

    /**
     * All five tables are created in one transaction, so if any statement throws, the error is
     * logged and nothing is committed, leaving no table created. IF NOT EXISTS lets the purge
     * paths and recreateDatabase call this again on a database that may still hold some tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            db.execSQL(CREATE_LOCATIONS_TABLE);
            db.execSQL(CREATE_CELLS_TABLE);
            db.execSQL(CREATE_POLICY_TABLE);
            db.execSQL(CREATE_SQL_DICT_TABLE);
            db.execSQL(CREATE_SMARTREALTIME_TABLE);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            L360Log.logError("LocationDatabase", "Error creating location db tables", e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Every version change takes the same path: drop all five tables, then create them empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String message = "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data";
        dropTables(db);
        onCreate(db);
    }

    /**
     * Drops all five tables in one transaction; a failure is logged and rolled back, so either all
     * tables go or none do.
     */
    private void dropTables(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            db.execSQL("DROP TABLE IF EXISTS " + LOCATIONS_TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + CELLS_TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + POLICY_TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + SQL_DICT_TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + SMARTREALTIME_TABLE_NAME);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            L360Log.logError("LocationDatabase", "Error upgrading locations db", e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Writes a managed row under the caller's id. SQLite REPLACE deletes any row with the same _id
     * before inserting, so a known id overwrites its old row and a new id adds one. loc_id is
     * stored as an empty string.
     */
    public void replaceLocation(long id, long time, double lat, double lon, float accuracy,
    		String provider, float speed, double alt, float brg, int loc_count, String bssid, String lmode) {
        ContentValues values = new ContentValues();
        values.put(BaseColumns._ID,          id);
        values.put(LocationColumns.TIME,        time);
        values.put(LocationColumns.LAT,         lat);
        values.put(LocationColumns.LON,         lon);
        values.put(LocationColumns.ACCURACY,    accuracy);
        values.put(LocationColumns.PROVIDER,    provider);
        values.put(LocationColumns.SPEED,       speed);
        values.put(LocationColumns.ALTITUDE,    alt);
        values.put(LocationColumns.BEARING,     brg);
        values.put(LocationColumns.LOC_COUNT,   loc_count);
        values.put(LocationColumns.IS_MANAGED,  1);
        values.put(LocationColumns.LOC_ID,      "");
        values.put(LocationColumns.BSSID,       bssid);
        values.put(LocationColumns.COL_LMODE,    lmode);
        try {
            getCachedDatabase().replace(LOCATIONS_TABLE_NAME, null, values);
        } catch (SQLiteFullException e) {
            L360Log.logError("LocationDatabase", "Database full, purging...", e);
            dropTables(getCachedDatabase());
            onCreate(getCachedDatabase());
        } catch (SQLiteException ex) {
        	recreateDatabase(ex.getMessage());
        }
    }

    /**
     * Upserts an unmanaged row keyed by locationId. The first call with a given id updates no rows
     * and inserts one; a later call with the same id overwrites that row's values in place. Count,
     * bssid and mode are reset to fixed values on each save.
     */
    public void saveUnmanagedLocation(String locationId, long time, double lat, double lon,
            float accuracy, String provider, float speed, double alt, float brg) {
        ContentValues values = new ContentValues();
        values.put(LocationColumns.TIME,       time);
        values.put(LocationColumns.LAT,        lat);
        values.put(LocationColumns.LON,        lon);
        values.put(LocationColumns.ACCURACY,   accuracy);
        values.put(LocationColumns.PROVIDER,   provider);
        values.put(LocationColumns.SPEED,      speed);
        values.put(LocationColumns.ALTITUDE,   alt);
        values.put(LocationColumns.BEARING,    brg);
        values.put(LocationColumns.LOC_COUNT,  0);
        values.put(LocationColumns.IS_MANAGED, 0);
        values.put(LocationColumns.LOC_ID,     locationId);
        values.put(LocationColumns.BSSID,      "");
        values.put(LocationColumns.COL_LMODE,   "");
        try {
        	SQLiteDatabase db = getCachedDatabase();
        	// The update matches on loc_id alone, so every row carrying that id is rewritten, not
        	// just one.
        	int updated = db.update(LOCATIONS_TABLE_NAME, values, LocationColumns.LOC_ID + "=?", new String[] {locationId});
        	if (updated < 1) {
        		db.insert(LOCATIONS_TABLE_NAME, null, values);
            }
        } catch (SQLiteException ex) {
        	recreateDatabase(ex.getMessage());
        }
    }

    /**
     * Appends a managed row with an auto-assigned id; loc_id is not set and stays NULL.
     */
    public void insertLocation(long time, double lat, double lon,
    		float accuracy, String provider, float speed, double alt,
    		float brg, String bssid, String lmode) {
        ContentValues values = new ContentValues();
        values.put(LocationColumns.TIME,        time);
        values.put(LocationColumns.LAT,         lat);
        values.put(LocationColumns.LON,         lon);
        values.put(LocationColumns.ACCURACY,    accuracy);
        values.put(LocationColumns.PROVIDER,    provider);
        values.put(LocationColumns.SPEED,       speed);
        values.put(LocationColumns.ALTITUDE,    alt);
        values.put(LocationColumns.BEARING,     brg);
        values.put(LocationColumns.LOC_COUNT,   0);
        values.put(LocationColumns.IS_MANAGED,  1);
        values.put(LocationColumns.BSSID,  bssid);
        values.put(LocationColumns.COL_LMODE,   lmode);
        try {
            getCachedDatabase().insert(LOCATIONS_TABLE_NAME, null, values);
        } catch (SQLiteFullException e) {
            L360Log.logError("LocationDatabase", "Database full, purging...", e);
            dropTables(getCachedDatabase());
            onCreate(getCachedDatabase());
        } catch (SQLiteException ex) {
        	recreateDatabase(ex.getMessage());
        }
    }

    /**
     * Builds the ORDER BY from the enum, e.g. (time, true) gives "... ORDER BY time DESC", newest
     * first.
     */
    public CellCursor queryCells(CellCursor.SortBy sortBy, boolean descending) {
        String sql = "SELECT "
                + BaseColumns._ID + ", "
                + CellColumns.TIME + ", "
                + CellColumns.TYPE + ", "
                + CellColumns.CELL_ID + ", "
                + CellColumns.SYSLOC_ID + ", "
                + CellColumns.NETID + " "
                + "FROM " + CELLS_TABLE_NAME
                + " ORDER BY " + sortBy.toString()
                + (descending ? " DESC" : "")
                ;
        CellCursor cursor = (CellCursor) getCachedDatabase()
                .rawQueryWithFactory(new CellCursor.CellCursorFactory(), sql, null, null);
        // On an empty table moveToFirst returns false and the cursor stays before the first row,
        // so callers must check getCount or isAfterLast before reading; the caller also owns
        // closing it.
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Returns only managed rows; for example (accuracy, false) yields the smallest accuracy value
     * first. Unmanaged rows never appear here.
     */
    public LocationsCursor queryManagedLocations(LocationsCursor.SortBy sortBy, boolean descending) {
        String sql = "SELECT "
            + BaseColumns._ID + ", "
            + LocationColumns.TIME + ", "
            + LocationColumns.LAT + ", "
            + LocationColumns.LON + ", "
            + LocationColumns.ACCURACY + ", "
            + LocationColumns.SPEED + ", "
            + LocationColumns.ALTITUDE + ", "
            + LocationColumns.BEARING + ", "
            + LocationColumns.PROVIDER + ", "
            + LocationColumns.LOC_COUNT + ", "
            + LocationColumns.BSSID + ", "
            + LocationColumns.COL_LMODE + " "
            + "FROM "
            + LOCATIONS_TABLE_NAME + " "
            + "WHERE " + LocationColumns.IS_MANAGED + " = 1 "
            + "ORDER BY " + sortBy.toString() + (descending ? " DESC" : "")
            ;
        return queryLocations(sql, null);
    }


    /**
     * Same query with LIMIT 1, so the cursor holds at most one row: with (time, true) the newest
     * managed fix, with (time, false) the oldest.
     */
    public LocationsCursor queryLastManagedLocation(LocationsCursor.SortBy sortBy, boolean descending) {
        String sql = "SELECT "
            + BaseColumns._ID + ", "
            + LocationColumns.TIME + ", "
            + LocationColumns.LAT + ", "
            + LocationColumns.LON + ", "
            + LocationColumns.ACCURACY + ", "
            + LocationColumns.SPEED + ", "
            + LocationColumns.ALTITUDE + ", "
            + LocationColumns.BEARING + ", "
            + LocationColumns.PROVIDER + ", "
            + LocationColumns.LOC_COUNT + ", "
            + LocationColumns.BSSID + ", "
            + LocationColumns.COL_LMODE + " "
            + "FROM "
            + LOCATIONS_TABLE_NAME + " "
            + "WHERE " + LocationColumns.IS_MANAGED + " = 1 "
            + "ORDER BY " + sortBy.toString() + (descending ? " DESC" : "")
            + " LIMIT 1"
            ;
        return queryLocations(sql, null);
    }

    /**
     * Finds the unmanaged row saved under locationId; a null id is bound as the text "null", not
     * SQL NULL, so it matches only a row whose loc_id is that text.
     */
    public LocationsCursor queryUnmanagedLocation(String locationId) {
        String sql =
            "SELECT "
                + BaseColumns._ID + ", "
                + LocationColumns.TIME + ", "
                + LocationColumns.LAT + ", "
                + LocationColumns.LON + ", "
                + LocationColumns.ACCURACY + ", "
                + LocationColumns.SPEED + ", "
                + LocationColumns.ALTITUDE + ", "
                + LocationColumns.BEARING + ", "
                + LocationColumns.PROVIDER + ", "
                + LocationColumns.LOC_COUNT + ", "
                + LocationColumns.BSSID + ", "
                + LocationColumns.COL_LMODE + " "
                + "FROM "
                + LOCATIONS_TABLE_NAME + " "
                + "WHERE "
                + LocationColumns.IS_MANAGED + " = 0 "
                + "AND " + LocationColumns.LOC_ID + " = ?";
        return queryLocations(sql, new String[] {String.valueOf(locationId)});
    }

    /**
     * Shared by all three location queries: runs the SQL through the LocationsCursor factory and
     * positions the cursor on its first row, if any.
     */
    private LocationsCursor queryLocations(String sql, String[] selectionArgs) {
        LocationsCursor cursor =
                (LocationsCursor) getCachedDatabase().rawQueryWithFactory(new LocationsCursor.LocationsCursorFactory(), sql, selectionArgs, null);
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Returns every row marked active, which may be several policies or none; the caller reads
     * them through the cursor and must close it.
     */
    public PolicyCursor queryActivePolicy() {
        String sql = "SELECT "
                + PolicyColumns.ACTIVE + ", "
                + PolicyColumns.POLICY + " "
                + "FROM " + POLICY_TABLE_NAME + " "
                + "WHERE " + PolicyColumns.ACTIVE + "=1";
        PolicyCursor cursor = (PolicyCursor)
                getCachedDatabase().rawQueryWithFactory(new PolicyCursor.PolicyCursorFactory(), sql, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Returns an empty string when the key is absent, so a missing key and a stored empty value
     * look the same; if duplicate rows exist, the first one's value is returned.
     */
    public String getSqlDictValue(String key) {
        String[] selectionArgs = {key};
        String sql = "SELECT " + SQLDictColumns.VALUE + " FROM " + SQL_DICT_TABLE_NAME + " WHERE " + SQLDictColumns.KEY + " = ?";
        String value = "";
        Cursor cursor = getCachedDatabase().rawQuery(sql, selectionArgs);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            value = cursor.getString(cursor.getColumnIndexOrThrow(SQLDictColumns.VALUE));
        }
        // Unlike the query methods that return cursors, this one closes its cursor before
        // returning the value.
        cursor.close();
        return value;
    }

    /**
     * Updates the row for this key; only if none exists does it insert, keeping one row per key.
     */
    public void putSqlDictValue(String key, String value) {
        SQLiteDatabase db = getCachedDatabase();
        ContentValues values = new ContentValues();
        values.put(SQLDictColumns.KEY,   key);
        values.put(SQLDictColumns.VALUE, value);
        int updated = db.update(SQL_DICT_TABLE_NAME, values, SQLDictColumns.KEY + "=?", new String[]{key});
        if (updated < 1) {
            try {
                db.insert(SQL_DICT_TABLE_NAME, null, values);
            } catch (SQLiteFullException e) {
                L360Log.logError("LocationDatabase", "Database full, purging...", e);
                dropTables(getCachedDatabase());
                onCreate(getCachedDatabase());
            } 
        }
    }

    /**
     * String.valueOf turns a null key into the text "null" before binding it.
     */
    public void removeSqlDictValue(String key) {
        deleteRows(SQL_DICT_TABLE_NAME, SQLDictColumns.KEY + "=?", new String[] {String.valueOf(key)});
    }

    public void activatePolicy(String policyName) {
        savePolicy(policyName, 1);
    }

    public void deactivatePolicy(String policyName) {
        savePolicy(policyName, 0);
    }

    /**
     * Upsert keyed by policy name: deactivating a name that was never saved inserts it as an
     * inactive row rather than doing nothing.
     */
    private void savePolicy(String policyName, int active) {
        SQLiteDatabase db = getCachedDatabase();
        ContentValues values = new ContentValues();
        values.put(PolicyColumns.ACTIVE, active);
        values.put(PolicyColumns.POLICY, policyName);
        try {
            int updated = db.update(POLICY_TABLE_NAME, values, PolicyColumns.POLICY + "=?", new String[] {policyName});
			if (updated < 1) {
				db.insert(POLICY_TABLE_NAME, null, values);
			}
		} catch (SQLiteFullException e) {
			L360Log.logError("LocationDatabase", "Database full, purging...", e);
			dropTables(getCachedDatabase());
			onCreate(getCachedDatabase());
		} catch (SQLiteException ex) {
        	recreateDatabase(ex.getMessage());
        }
    }

    /**
     * Appends one cell row with an auto-assigned id; on a full disk every table is emptied
     * instead.
     */
    public void insertCell(long time, int type, int cellId, int sysLocId, int netId) {
        ContentValues values = new ContentValues();
        values.put(CellColumns.TIME,      time);
        values.put(CellColumns.TYPE,      type);
        values.put(CellColumns.CELL_ID,   cellId);
        values.put(CellColumns.SYSLOC_ID, sysLocId);
        values.put(CellColumns.NETID,     netId);
        try {
			getCachedDatabase().insert(CELLS_TABLE_NAME, null, values);
		} catch (SQLiteFullException e) {
			L360Log.logError("LocationDatabase", "Database full, purging...", e);
			dropTables(getCachedDatabase());
			onCreate(getCachedDatabase());
		}
    }

    // Deletes locations stamped more than 10 seconds in the future
    public void deleteFutureLocations() {
        // Applies to managed and unmanaged rows alike. Example: with the clock at 1,000,000 ms,
        // rows with time >= 1,010,000 are removed. The bound text is compared as a number because
        // the time column has integer affinity.
        try {
            int locationsDeleted = getCachedDatabase().delete(
                    LOCATIONS_TABLE_NAME,
                    LocationColumns.TIME + " >= ?",
                    new String[] {Long.toString(System.currentTimeMillis() + 10000L)});
            String message = "Deleted " + locationsDeleted + " locations with future timestamp";
        } catch (SQLException e) {
            L360Log.logError("LocationDatabase", "Error deleteing future locations", e);
        }
    }

    /**
     * Removes only managed rows strictly older than cutoffTime, so a row at exactly the cutoff
     * stays and unmanaged rows are kept at any age.
     */
    void deleteOlderLocations(long cutoffTime) {
        try {
            int locationsDeleted = getCachedDatabase().delete(
                    LOCATIONS_TABLE_NAME,
                    LocationColumns.TIME + " < ? AND " + LocationColumns.IS_MANAGED + "=1",
                    new String[] {Long.toString(cutoffTime)});
            String message = "Deleted " + locationsDeleted + " locations older than " + cutoffTime;
        } catch (SQLException e) {
            L360Log.logError("LocationDatabase", "Error deleteing older locations", e);
        }
    }

    /**
     * Deletes the unmanaged row saved under this id by saveUnmanagedLocation.
     */
    public void removeUnmanagedLocation(String locationId) {
        // The is_managed = 0 test keeps managed rows out of reach even if their loc_id matched.
        deleteRows(LOCATIONS_TABLE_NAME, LocationColumns.LOC_ID + "=? AND " + LocationColumns.IS_MANAGED + "=0",
                new String[] {locationId});
    }

    /**
     * The id is a long, so placing it straight into the WHERE text needs no quoting or binding.
     */
    public void deleteCell(long cellId) {
        deleteRows(CELLS_TABLE_NAME, BaseColumns._ID + "=" + cellId, null);
    }

    /**
     * Errors are logged and swallowed, so callers cannot tell whether a row was removed.
     */
    private void deleteRows(String tableName, String where, String[] whereArgs) {
        try {
            getCachedDatabase().delete(tableName, where, whereArgs);
        } catch (SQLException e) {
            L360Log.logError("LocationDatabase", "Error deleteing row", e);
        }
    }
    
    /**
     * Counts rows whose start time is at or after the cutoff; returns 0 if the query fails.
     * Example: start times 100 and 200 with cutoff 150 give 1.
     */
    int countSmartRealTime(long oldestStartTime) {
        int rowCount   = 0;
        Cursor cursor  = null;
        try {
            String sql = "SELECT count(*) FROM " + SMARTREALTIME_TABLE_NAME + 
            			" WHERE " + SmartRealTimeColumns.START_TIME + " >= ?";
            cursor = getCachedDatabase().rawQuery(sql, new String[] {Long.toString(oldestStartTime)});
            // count(*) yields one row even on an empty table, so this check only guards the read.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                rowCount = cursor.getInt(0);
            }
        } catch (SQLException e) {
            L360Log.logError("LocationDatabase", e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rowCount;
    }

    /**
     * Uses the strict opposite of the count and sum filters, so with one cutoff every row is
     * either counted or deleted, never both.
     */
    void deleteSmartRealTime(long oldestStartTime) {
        try {
            getCachedDatabase().delete(SMARTREALTIME_TABLE_NAME, SmartRealTimeColumns.START_TIME + " < ?",
            		new String[] {Long.toString(oldestStartTime)});
        } catch (SQLException e) {
            L360Log.logError("LocationDatabase", e.getMessage(), e);
        }
    }
    
    /**
     * Adds the durations of rows starting at or after the cutoff. Example: rows (100, 30) and
     * (200, 50) with cutoff 150 give 50. If the read fails partway, the partial sum gathered so
     * far is returned.
     */
    long sumSmartRealTimeDuration(long oldestStartTime) {
        long durationSum = 0;
        Cursor cursor  = null;
        try {
            String sql = "SELECT " + SmartRealTimeColumns.DURATION + " FROM " + SMARTREALTIME_TABLE_NAME + 
            			" WHERE " + SmartRealTimeColumns.START_TIME + " >= ?";
            cursor = getCachedDatabase().rawQuery(sql, new String[] {Long.toString(oldestStartTime)});
            // A fresh cursor sits before the first row, so moveToNext visits every row, starting
            // with the first.
            while (cursor.moveToNext()) {
                long duration = cursor.getLong(0);
                durationSum += duration;
            }
        } catch (SQLException e) {
            L360Log.logError("LocationDatabase", e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return durationSum;
    }
    
    /**
     * Appends one record; errors are logged and nothing is written.
     */
    void insertSmartRealTime(long startTime, long duration) {
        try {
            ContentValues values = new ContentValues();
            values.put(SmartRealTimeColumns.START_TIME, startTime);
            values.put(SmartRealTimeColumns.DURATION, duration);
            getCachedDatabase().insert(SMARTREALTIME_TABLE_NAME, null, values);
        } catch (SQLException e) {
            L360Log.logError("LocationDatabase", e.getMessage(), e);
        }
    }
    
    /**
     * Throws away the whole database file and starts empty, losing every table's data, not just
     * the one that failed.
     */
    private void recreateDatabase(String msg) {
        String message = "Recreating DB " + msg;
        // close() drops the cached handle first so it is not reused after the file is deleted.
        close();
        context.deleteDatabase(DB_NAME);
        // Opening a missing file makes the helper create it and run onCreate; the explicit call
        // after it is harmless because each CREATE uses IF NOT EXISTS.
        SQLiteDatabase db = getWritableDatabase();
        onCreate(db);
        // This handle is not cached, so the next getCachedDatabase call opens a new one.
        db.close();
    }
}
