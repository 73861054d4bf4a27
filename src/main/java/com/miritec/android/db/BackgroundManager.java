package com.miritec.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.miritec.android.models.gson.Notification;

import java.util.List;

/**
 * The notification center's store: one row per notification of a circle, newest first, holding
 * the notification's JSON, the columns it is looked up by, its status and whether it was viewed.
 * Each instance has its own connection; close() ends it.
 */
public class BackgroundManager {

    private static final String DATABASE_NAME = "notifications.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "notifications";

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "notification_id TEXT NOT NULL, circle_id TEXT NOT NULL, group_id TEXT, type TEXT, "
                    + "created INTEGER, message_status TEXT, viewed INTEGER DEFAULT 0, json TEXT NOT NULL, "
                    + "UNIQUE (circle_id, notification_id) ON CONFLICT REPLACE)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }

    private final DbHelper helper;

    private BackgroundManager(Context context) {
        helper = new DbHelper(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public static BackgroundManager getInstance(Context context) {
        return new BackgroundManager(context);
    }

    /**
     * All notifications of the circle, newest first.
     */
    public Cursor getNotifications(String circleId) {
        return query("SELECT * FROM " + TABLE + " WHERE circle_id = ? ORDER BY created DESC", new String[]{circleId});
    }

    /**
     * The circle's notifications with those created after {@code since} at the top: the list the
     * center shows after new ones arrived, so its growth is what came in.
     */
    public Cursor getNotificationsSince(String circleId, long since) {
        return query("SELECT * FROM " + TABLE + " WHERE circle_id = ? ORDER BY (created > ?) DESC, created DESC",
                new String[]{circleId, String.valueOf(since)});
    }

    private Cursor query(String sql, String[] args) {
        Cursor cursor = helper.getReadableDatabase().rawQuery(sql, args);
        // fills the cursor's window here, on the loading thread
        cursor.getCount();
        return cursor;
    }

    /**
     * Puts the circle's list in place of the one stored. A notification already stored keeps its
     * local status when it was consumed here, and its viewed mark.
     */
    public void replaceNotifications(String circleId, List<Notification> notifications) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            Cursor old = db.query(TABLE, new String[]{"notification_id", "message_status", "viewed"}, "circle_id = ?",
                    new String[]{circleId}, null, null, null);
            java.util.Map<String, String[]> kept = new java.util.HashMap<String, String[]>();
            while (old.moveToNext()) {
                kept.put(old.getString(0), new String[]{old.getString(1), old.getString(2)});
            }
            old.close();
            db.delete(TABLE, "circle_id = ?", new String[]{circleId});
            for (Notification n : notifications) {
                String[] local = kept.get(n.id);
                ContentValues values = new ContentValues();
                values.put("notification_id", n.id);
                values.put("circle_id", circleId);
                values.put("group_id", n.groupId);
                values.put("type", n.type != null ? n.type.name() : null);
                values.put("created", n.created);
                boolean consumedHere = local != null && Notification.MessageStatus.consumed.name().equals(local[0]);
                values.put("message_status", consumedHere ? local[0] : (n.messageStatus != null ? n.messageStatus.name() : null));
                values.put("viewed", local != null ? Integer.parseInt(local[1]) : 0);
                values.put("json", n.toJson());
                db.insert(TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void setMessageStatus(String circleId, String notificationId, Notification.MessageStatus status) {
        ContentValues values = new ContentValues();
        values.put("message_status", status.name());
        helper.getWritableDatabase().update(TABLE, values, "circle_id = ? AND notification_id = ?",
                new String[]{circleId, notificationId});
    }

    /**
     * Marks every stored notification of the circle as seen.
     */
    public void markViewed(String circleId) {
        ContentValues values = new ContentValues();
        values.put("viewed", 1);
        helper.getWritableDatabase().update(TABLE, values, "circle_id = ? AND viewed = 0", new String[]{circleId});
    }

    public void clearNotifications(String circleId) {
        helper.getWritableDatabase().delete(TABLE, "circle_id = ?", new String[]{circleId});
    }

    /**
     * Drops the open connection, so the next read opens the database afresh.
     */
    public void reset() {
        helper.close();
    }

    public void close() {
        helper.close();
    }
}
