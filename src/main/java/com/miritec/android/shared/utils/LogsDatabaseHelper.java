package com.miritec.android.shared.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;

/**
 * The app's log lines in a small SQLite table, oldest first. FileLogReceiver writes them;
 * FileLoggerService and LocationLogExporter read them for export. Only the newest MAX_LINES lines
 * are kept.
 */
public class LogsDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "logs.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "logs";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_DATA = "data";

    /** Lines kept by trimToLimit. */
    static final int MAX_LINES = 5000;

    private static LogsDatabaseHelper instance;

    public static synchronized LogsDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LogsDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    private LogsDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_DATA + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public synchronized void writeLog(String line) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_DATA, line);
        getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * Deletes all but the newest MAX_LINES lines.
     */
    public synchronized void trimToLimit() {
        getWritableDatabase().delete(TABLE,
                COLUMN_ID + " <= (SELECT MAX(" + COLUMN_ID + ") FROM " + TABLE + ") - ?",
                new String[]{String.valueOf(MAX_LINES)});
    }

    /**
     * All stored lines, oldest first; an empty array when there are none.
     */
    public synchronized JSONArray readLogs() {
        JSONArray lines = new JSONArray();
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{COLUMN_DATA},
                null, null, null, null, COLUMN_ID + " ASC")) {
            while (cursor.moveToNext()) {
                lines.put(cursor.getString(0));
            }
        }
        return lines;
    }
}
