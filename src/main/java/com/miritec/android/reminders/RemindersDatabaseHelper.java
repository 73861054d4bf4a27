package com.miritec.android.reminders;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The reminders database: one row per reminder of a signed-in account, and one row per account
 * (the user id whose reminders are kept). dirty marks a row not yet accepted by the server and
 * deleted a row waiting for its server delete.
 */
public class RemindersDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "reminders.db";
    private static final int DATABASE_VERSION = 1;

    public RemindersDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE accounts ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "userId TEXT NOT NULL UNIQUE)");
        db.execSQL("CREATE TABLE reminders ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "serverId TEXT, "
                + "circleId TEXT, "
                + "creatorId TEXT, "
                + "title TEXT NOT NULL, "
                + "createdDateTime INTEGER, "
                + "startDateTime INTEGER, "
                + "repeatOption INTEGER NOT NULL DEFAULT 0, "
                + "locationData TEXT, "
                + "timeZoneId TEXT, "
                + "usersToRemind TEXT, "
                + "lastCompletedDateTime INTEGER, "
                + "lastCompletedUserId TEXT, "
                + "accountId INTEGER, "
                + "dirty INTEGER NOT NULL DEFAULT 0, "
                + "deleted INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS reminders");
        db.execSQL("DROP TABLE IF EXISTS accounts");
        onCreate(db);
    }
}
