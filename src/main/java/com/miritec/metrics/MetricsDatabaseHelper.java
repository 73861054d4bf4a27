package com.miritec.metrics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database that caches metric events until MetricsService uploads them: one table, Metrics,
 * with the event name, user and circle ids, time in milliseconds and the JSON arguments.
 */
public class MetricsDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "metrics.db";
    private static final int DATABASE_VERSION = 1;

    public MetricsDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Metrics (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL,"
                + " user TEXT, circle TEXT, time INTEGER NOT NULL, args TEXT)");
        db.execSQL("CREATE INDEX Metrics_time ON Metrics (time)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS Metrics");
        onCreate(db);
    }
}
