/*
 * Creates and upgrades the local SQLite database for place alerts, cached places and fetch
 * records. onCreate builds the three tables at the current version 5. onUpgrade applies each
 * missed step in ascending order, so a database from any older version ends with the same tables.
 * The places definition appears in three places and must stay identical in all of them for fresh
 * and upgraded databases to match.
 */
package com.miritec.android.places.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PlacesDatabaseHelper  extends SQLiteOpenHelper {
    // Database version
    private static final int DATABASE_VERSION = 5;

    // Database name
    private static final String DATABASE_NAME = "places.db";

    public PlacesDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Holds one row per circle, member and place: inserting a row with the same triple
        // replaces the old one. dirty defaults to 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS alert (" +
                "_id INTEGER PRIMARY KEY, " +
                "circle_id TEXT NOT NULL, " +
                "member_id TEXT NOT NULL, " +
                "place_id TEXT NOT NULL, " +
                "place_name TEXT NOT NULL, " +
                "place_type INTEGER, " +
                "arrives INTEGER NOT NULL, " +
                "leaves INTEGER NOT NULL, " +
                "dirty INTEGER NOT NULL DEFAULT 0, " +
                "UNIQUE(circle_id, member_id, place_id) ON CONFLICT REPLACE" +
                ")");

        // Rows are unique by place_id and replaced on conflict. SQLite treats NULLs as distinct in
        // a UNIQUE constraint, so rows with a NULL place_id never replace each other.
        String createTableString = "CREATE TABLE IF NOT EXISTS places(" +
                                   "_id INTEGER PRIMARY KEY, " +
                                   "circle_id TEXT, " +
                                   "place_id TEXT DEFAULT NULL, " +
                                   "source_id TEXT, " +
                                   "source TEXT, " +
                                   "owner_id TEXT DEFAULT NULL, " +
                                   "selection_type TEXT, " +
                                   "name TEXT, " +
                                   "address TEXT, " +
                                   "latitude REAL, " +
                                   "longitude REAL, " +
                                   "radius REAL DEFAULT 304.8, " +
                                   "types TEXT, " +
                                   "priceLevel INTEGER, " +
                                   "website TEXT, " +
                                   "UNIQUE(place_id) " +
                                   "ON CONFLICT REPLACE" +
                                   ")";
        db.execSQL(createTableString);

        // fetches has no unique constraint, so every insert adds a row.
        db.execSQL("CREATE TABLE IF NOT EXISTS fetches(" +
                   "_id INTEGER PRIMARY KEY, " +
                   "circle_id TEXT, " +
                   "latitude REAL, " +
                   "longitude REAL, " +
                   "timestamp INTEGER" +
                   ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
       // Each step checks only how old the database is. For example, a version-1 database gets the
       // new column, then the places and fetches tables, and skips the version 5 rebuild.
       if (oldVersion < 2) {
           // The alert table gains place_type only for databases from version 1.
           db.execSQL("ALTER TABLE alert ADD COLUMN place_type INTEGER");
       }

       if (oldVersion < 3) {
           // Created with the current definition, so a database that gets its places table here
           // needs no rebuild later.
           db.execSQL("CREATE TABLE IF NOT EXISTS places(" +
                      "_id INTEGER PRIMARY KEY, " +
                      "circle_id TEXT, " +
                      "place_id TEXT DEFAULT NULL, " +
                      "source_id TEXT, " +
                      "source TEXT, " +
                      "owner_id TEXT DEFAULT NULL, " +
                      "selection_type TEXT, " +
                      "name TEXT, " +
                      "address TEXT, " +
                      "latitude REAL, " +
                      "longitude REAL, " +
                      "radius REAL DEFAULT 304.8, " +
                      "types TEXT, " +
                      "priceLevel INTEGER, " +
                      "website TEXT, " +
                      "UNIQUE(place_id) " +
                      "ON CONFLICT REPLACE" +
                      ")");
       }

       // Adds the fetches table for databases older than version 4.
       if (oldVersion < 4) {
           db.execSQL("CREATE TABLE IF NOT EXISTS fetches(" +
                      "_id INTEGER PRIMARY KEY, " +
                      "circle_id TEXT, " +
                      "latitude REAL, " +
                      "longitude REAL, " +
                      "timestamp INTEGER" +
                      ")");
       }

       // Only databases that already had a places table before version 5, that is versions 3 and
       // 4, are rebuilt; older ones got the current definition in the step above. The copy lists
       // no place_id, owner_id or radius, so in the rebuilt table those columns take their
       // defaults: NULL, NULL and 304.8.
       if (oldVersion < 5 && oldVersion >= 3) {
           // Rename the existing table so the new table can be created with constraints,
           // then copy the data over.
           db.execSQL("ALTER TABLE places RENAME TO v4_places_table");

           // Add the new table
           db.execSQL("CREATE TABLE IF NOT EXISTS places(" +
                      "_id INTEGER PRIMARY KEY, " +
                      "circle_id TEXT, " +
                      "place_id TEXT DEFAULT NULL, " +
                      "source_id TEXT, " +
                      "source TEXT, " +
                      "owner_id TEXT DEFAULT NULL, " +
                      "selection_type TEXT, " +
                      "name TEXT, " +
                      "address TEXT, " +
                      "latitude REAL, " +
                      "longitude REAL, " +
                      "radius REAL DEFAULT 304.8, " +
                      "types TEXT, " +
                      "priceLevel INTEGER, " +
                      "website TEXT, " +
                      "UNIQUE(place_id) " +
                      "ON CONFLICT REPLACE" +
                      ")");

           // Copy data over
           db.execSQL("INSERT INTO places(" +
                      "_id," +
                      "circle_id," +
                      "source_id," +
                      "source," +
                      "selection_type," +
                      "name," +
                      "address," +
                      "latitude," +
                      "longitude," +
                      "types," +
                      "priceLevel," +
                      "website) " +
                      "SELECT _id,circle_id,source_id,source,selection_type,name,address,latitude,longitude,types,priceLevel,website " +
                      "FROM v4_places_table");

           // Remove the old table
           db.execSQL("DROP TABLE v4_places_table");
       }
    }
}
