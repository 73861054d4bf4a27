package com.miritec.android.messaging.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.miritec.android.core.models.MessageReadReceipt;
import com.miritec.android.core.models.gson.Message;
import com.miritec.android.core.models.gson.MessageThread;
import com.miritec.android.settings.data.SettingsProvider;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Local store of the messaging threads of the user's circles: threads, their participants,
 * messages (created_at in seconds), photo data and read receipts. Its cursors carry the columns
 * that Message(Cursor) and MessageThread(Cursor) read. It also keeps the unread count of each
 * circle for the drawer and the circle switcher.
 */
public class MessagingHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "messaging.db";
    private static final int DATABASE_VERSION = 1;

    static final String TABLE_THREADS = "threads";
    static final String TABLE_PARTICIPANTS = "participants";
    static final String TABLE_MESSAGES = "messages";
    static final String TABLE_PHOTOS = "photos";
    static final String TABLE_READ_RECEIPTS = "read_receipts";

    /** Messages kept per thread by trimOldMessages: one history page. */
    private static final int MESSAGES_KEPT_PER_THREAD = 100;

    private static final String MESSAGE_COLUMNS = "m._id AS _id, m.client_id AS client_id, m.thread_id AS thread_id, "
            + "m.sender_id AS sender_id, COALESCE(p.name, m.stored_sender_name) AS sender_name, m.type AS type, "
            + "m.content AS content, m.created_at AS created_at, m.failed_to_send AS failed_to_send, m.sent AS sent, "
            + "m.read AS read, m.deleted AS deleted, m.first AS first, m.show_map AS show_map, "
            + "m.intentions AS intentions, m.has_location AS has_location, m.location_latitude AS location_latitude, "
            + "m.location_longitude AS location_longitude, m.location_name AS location_name, "
            + "m.location_timestamp AS location_timestamp, m.location_accuracy AS location_accuracy, "
            + "m.location_address1 AS location_address1, m.location_address2 AS location_address2, "
            + "m.location_place_type AS location_place_type, m.activity_action AS activity_action, "
            + "m.activity_direct_object AS activity_direct_object, m.activity_receivers AS activity_receivers, "
            + "m.reaction AS reaction, m.property_type AS property_type, m.activity_type AS activity_type, "
            + "ph.photo_key AS photo_key, ph.photo_width AS photo_width, ph.photo_height AS photo_height, "
            + "(SELECT group_concat(r.user_id, ',') FROM " + TABLE_READ_RECEIPTS + " r WHERE r.message_id = m._id) AS seen_by_concatenated_participants, "
            + "(SELECT MAX(r.timestamp) FROM " + TABLE_READ_RECEIPTS + " r WHERE r.message_id = m._id) AS seen_by_timestamp";

    private static final String MESSAGE_FROM = " FROM " + TABLE_MESSAGES + " m"
            + " LEFT JOIN " + TABLE_PARTICIPANTS + " p ON p.thread_id = m.thread_id AND p.user_id = m.sender_id"
            + " LEFT JOIN " + TABLE_PHOTOS + " ph ON ph._id = m._id";

    private static final String THREAD_COLUMNS = "t._id AS _id, t.circle_id AS circle_id, "
            + "(SELECT group_concat(pp.user_id || ':' || pp.name, ',') FROM " + TABLE_PARTICIPANTS + " pp WHERE pp.thread_id = t._id) AS concatenated_participants, "
            + "m._id AS last_message_id, m.sender_id AS last_message_sender_id, "
            + "COALESCE(p.name, m.stored_sender_name) AS last_message_sender_name, m.content AS last_message_content, "
            + "m.created_at AS last_message_sent_at, m.failed_to_send AS last_message_failed_to_send, "
            + "m.read AS last_message_read, m.activity_action AS activity_action, "
            + "m.activity_direct_object AS activity_direct_object, m.activity_receivers AS activity_receivers, "
            + "ph.photo_key AS photo_key, ph.photo_width AS photo_width, ph.photo_height AS photo_height";

    private static final String THREAD_FROM = " FROM " + TABLE_THREADS + " t"
            + " LEFT JOIN " + TABLE_MESSAGES + " m ON m._id = (SELECT lm._id FROM " + TABLE_MESSAGES + " lm"
            + " WHERE lm.thread_id = t._id AND lm.deleted = 0 ORDER BY lm.created_at DESC LIMIT 1)"
            + " LEFT JOIN " + TABLE_PARTICIPANTS + " p ON p.thread_id = t._id AND p.user_id = m.sender_id"
            + " LEFT JOIN " + TABLE_PHOTOS + " ph ON ph._id = m._id";

    /** Unread: not read, not dismissed, not deleted, and not sent by the user. */
    private static final String UNREAD = "read = 0 AND dismissed = 0 AND deleted = 0 AND IFNULL(sender_id, '') <> ?";

    private static MessagingHelper instance;

    private final Context context;
    private final Map<String, Integer> unreadCounts = new ConcurrentHashMap<>();

    public static synchronized MessagingHelper getInstance(Context context) {
        if (instance == null) {
            instance = new MessagingHelper(context.getApplicationContext());
        }
        return instance;
    }

    MessagingHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_THREADS + " (_id TEXT PRIMARY KEY, circle_id TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_PARTICIPANTS + " (thread_id TEXT NOT NULL, user_id TEXT NOT NULL, name TEXT,"
                + " PRIMARY KEY (thread_id, user_id))");
        db.execSQL("CREATE TABLE " + TABLE_MESSAGES + " (_id TEXT PRIMARY KEY, client_id TEXT, thread_id TEXT,"
                + " sender_id TEXT, stored_sender_name TEXT, type TEXT, content TEXT, created_at INTEGER,"
                + " failed_to_send INTEGER DEFAULT 0, sent INTEGER DEFAULT 0, read INTEGER DEFAULT 0,"
                + " deleted INTEGER DEFAULT 0, first INTEGER DEFAULT 0, show_map INTEGER DEFAULT 0,"
                + " dismissed INTEGER DEFAULT 0, intentions TEXT, has_location INTEGER DEFAULT 0,"
                + " location_latitude REAL, location_longitude REAL, location_name TEXT, location_timestamp INTEGER,"
                + " location_accuracy REAL, location_address1 TEXT, location_address2 TEXT, location_place_type TEXT,"
                + " activity_action TEXT, activity_direct_object TEXT, activity_receivers TEXT,"
                + " reaction INTEGER DEFAULT 0, property_type TEXT, activity_type TEXT)");
        db.execSQL("CREATE INDEX messages_thread ON " + TABLE_MESSAGES + " (thread_id, created_at)");
        db.execSQL("CREATE TABLE " + TABLE_PHOTOS + " (_id TEXT PRIMARY KEY, photo_key TEXT, photo_width INTEGER,"
                + " photo_height INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_READ_RECEIPTS + " (message_id TEXT NOT NULL, user_id TEXT NOT NULL,"
                + " thread_id TEXT, timestamp INTEGER, PRIMARY KEY (message_id, user_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_THREADS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PARTICIPANTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PHOTOS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_READ_RECEIPTS);
        onCreate(db);
    }

    private String currentUserId() {
        String userId = SettingsProvider.getActiveUserId(context);
        return userId != null ? userId : "";
    }

    //--------------------------------------------------------------------------
    // threads and participants
    //--------------------------------------------------------------------------

    /**
     * Stores the thread, its participants and its latest message. Returns true when the thread
     * or its message was not stored before.
     */
    public boolean insertThread(MessageThread thread) {
        if (thread == null || TextUtils.isEmpty(thread.id)) {
            return false;
        }
        SQLiteDatabase db = getWritableDatabase();
        boolean changed;
        db.beginTransaction();
        try {
            changed = DatabaseUtils.queryNumEntries(db, TABLE_THREADS, "_id = ?", new String[]{thread.id}) == 0;
            ContentValues values = new ContentValues();
            values.put("_id", thread.id);
            values.put("circle_id", thread.circleId);
            db.insertWithOnConflict(TABLE_THREADS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            if (thread.names != null) {
                for (Map.Entry<String, MessageThread.Participant> entry : thread.names.entrySet()) {
                    insertParticipant(db, thread.id, entry.getKey(), entry.getValue() != null ? entry.getValue().name : null);
                }
            }
            if (thread.message != null && !TextUtils.isEmpty(thread.message.id)) {
                if (TextUtils.isEmpty(thread.message.threadId)) {
                    thread.message.threadId = thread.id;
                }
                changed |= insertMessage(db, thread.message);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return changed;
    }

    public void insertParticipant(SQLiteDatabase db, String threadId, String userId, String name) {
        ContentValues values = new ContentValues();
        values.put("thread_id", threadId);
        values.put("user_id", userId);
        values.put("name", name);
        db.insertWithOnConflict(TABLE_PARTICIPANTS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public String getCircleIdForThread(String threadId) {
        Cursor cursor = getReadableDatabase().query(TABLE_THREADS, new String[]{"circle_id"}, "_id = ?",
                new String[]{threadId}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns the id of the circle's thread whose participants other than the user are exactly the
     * given ones, or null.
     */
    public String findThreadByParticipants(String circleId, HashMap<String, MessageThread.Participant> recipients) {
        if (recipients == null || recipients.isEmpty()) {
            return null;
        }
        Set<String> wanted = recipients.keySet();
        String userId = currentUserId();
        SQLiteDatabase db = getReadableDatabase();
        Cursor threads = db.query(TABLE_THREADS, new String[]{"_id"}, "circle_id = ?", new String[]{circleId},
                null, null, null);
        try {
            while (threads.moveToNext()) {
                String threadId = threads.getString(0);
                Set<String> participants = new HashSet<>();
                Cursor cursor = db.query(TABLE_PARTICIPANTS, new String[]{"user_id"}, "thread_id = ?",
                        new String[]{threadId}, null, null, null);
                try {
                    while (cursor.moveToNext()) {
                        participants.add(cursor.getString(0));
                    }
                } finally {
                    cursor.close();
                }
                participants.remove(userId);
                if (participants.equals(wanted)) {
                    return threadId;
                }
            }
        } finally {
            threads.close();
        }
        return null;
    }

    //--------------------------------------------------------------------------
    // messages
    //--------------------------------------------------------------------------

    /**
     * Returns true when the message was not stored before. A stored message with the same client
     * id (one sent from this device) takes the server's id and values instead.
     */
    public boolean insertMessage(Message message) {
        return insertMessage(getWritableDatabase(), message);
    }

    private boolean insertMessage(SQLiteDatabase db, Message message) {
        if (message == null || TextUtils.isEmpty(message.id)) {
            return false;
        }
        if (DatabaseUtils.queryNumEntries(db, TABLE_MESSAGES, "_id = ?", new String[]{message.id}) > 0) {
            return false;
        }
        ContentValues values = message.toInsertContentValues();
        if (message.senderName != null) {
            values.put("stored_sender_name", message.senderName);
        }
        if (!TextUtils.isEmpty(message.clientId)
                && DatabaseUtils.queryNumEntries(db, TABLE_MESSAGES, "client_id = ?", new String[]{message.clientId}) > 0) {
            String oldId = clientMessageId(db, message.clientId);
            db.update(TABLE_MESSAGES, values, "client_id = ?", new String[]{message.clientId});
            if (oldId != null) {
                ContentValues photoId = new ContentValues();
                photoId.put("_id", message.id);
                db.update(TABLE_PHOTOS, photoId, "_id = ?", new String[]{oldId});
            }
            insertPhoto(db, message);
            return false;
        }
        boolean inserted = db.insertWithOnConflict(TABLE_MESSAGES, null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1;
        insertPhoto(db, message);
        if (inserted) {
            scheduleRefresh();
        }
        return inserted;
    }

    private static String clientMessageId(SQLiteDatabase db, String clientId) {
        Cursor cursor = db.query(TABLE_MESSAGES, new String[]{"_id"}, "client_id = ?", new String[]{clientId},
                null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private static void insertPhoto(SQLiteDatabase db, Message message) {
        if (message.photo != null && !TextUtils.isEmpty(message.photo.url)) {
            db.insertWithOnConflict(TABLE_PHOTOS, null, message.toPhotoContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public void insertOrUpdateMessage(Message message) {
        if (!insertMessage(message)) {
            updateMessage(message);
        }
    }

    public void updateMessage(Message message) {
        if (message == null || TextUtils.isEmpty(message.id)) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        db.update(TABLE_MESSAGES, message.toUpdateContentValues(), "_id = ?", new String[]{message.id});
        insertPhoto(db, message);
    }

    public void updateReaction(String messageId, int reaction) {
        ContentValues values = new ContentValues();
        values.put("reaction", reaction);
        getWritableDatabase().update(TABLE_MESSAGES, values, "_id = ?", new String[]{messageId});
    }

    public void deleteMessage(String messageId) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_MESSAGES, "_id = ?", new String[]{messageId});
        db.delete(TABLE_PHOTOS, "_id = ?", new String[]{messageId});
        db.delete(TABLE_READ_RECEIPTS, "message_id = ?", new String[]{messageId});
        scheduleRefresh();
    }

    public void deleteThreadMessages(String threadId) {
        deleteMessages("thread_id = ?", new String[]{threadId});
    }

    /**
     * Deletes the thread's messages created before the timestamp (seconds).
     */
    public void deleteMessagesBefore(String threadId, long timestamp) {
        deleteMessages("thread_id = ? AND created_at < ?", new String[]{threadId, String.valueOf(timestamp)});
    }

    private void deleteMessages(String where, String[] args) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            String ids = "SELECT _id FROM " + TABLE_MESSAGES + " WHERE " + where;
            db.delete(TABLE_PHOTOS, "_id IN (" + ids + ")", args);
            db.delete(TABLE_READ_RECEIPTS, "message_id IN (" + ids + ")", args);
            db.delete(TABLE_MESSAGES, where, args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        scheduleRefresh();
    }

    /**
     * Marks the thread's oldest stored message as its first one: there is nothing older to load.
     */
    public void markFirstMessage(String threadId) {
        ContentValues values = new ContentValues();
        values.put("first", 1);
        getWritableDatabase().update(TABLE_MESSAGES, values,
                "_id = (SELECT _id FROM " + TABLE_MESSAGES + " WHERE thread_id = ? ORDER BY created_at ASC LIMIT 1)",
                new String[]{threadId});
    }

    public void markThreadRead(String threadId) {
        ContentValues values = new ContentValues();
        values.put("read", 1);
        getWritableDatabase().update(TABLE_MESSAGES, values, "thread_id = ? AND read = 0", new String[]{threadId});
        scheduleRefresh();
    }

    /**
     * Newest created_at (seconds) of the thread's messages, 0 when it has none.
     */
    public long getLastMessageCreatedAt(String threadId) {
        return longForQuery("SELECT MAX(created_at) FROM " + TABLE_MESSAGES + " WHERE thread_id = ?", threadId);
    }

    /**
     * Keeps the newest page of messages of each thread.
     */
    public void trimOldMessages() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor threads = db.query(TABLE_THREADS, new String[]{"_id"}, null, null, null, null, null);
        try {
            while (threads.moveToNext()) {
                String threadId = threads.getString(0);
                Cursor cursor = db.query(TABLE_MESSAGES, new String[]{"created_at"}, "thread_id = ?",
                        new String[]{threadId}, null, null, "created_at DESC", MESSAGES_KEPT_PER_THREAD + ",1");
                try {
                    if (cursor.moveToFirst()) {
                        deleteMessagesBefore(threadId, cursor.getLong(0) + 1);
                    }
                } finally {
                    cursor.close();
                }
            }
        } finally {
            threads.close();
        }
    }

    public void clearAll() {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(TABLE_READ_RECEIPTS, null, null);
            db.delete(TABLE_PHOTOS, null, null);
            db.delete(TABLE_MESSAGES, null, null);
            db.delete(TABLE_PARTICIPANTS, null, null);
            db.delete(TABLE_THREADS, null, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        unreadCounts.clear();
    }

    //--------------------------------------------------------------------------
    // read receipts
    //--------------------------------------------------------------------------

    public void insertReadReceipt(MessageReadReceipt receipt) {
        if (receipt == null || TextUtils.isEmpty(receipt.messageId) || TextUtils.isEmpty(receipt.userId)) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("message_id", receipt.messageId);
        values.put("user_id", receipt.userId);
        values.put("timestamp", receipt.timestamp);
        Cursor cursor = db.query(TABLE_MESSAGES, new String[]{"thread_id"}, "_id = ?", new String[]{receipt.messageId},
                null, null, null);
        try {
            if (cursor.moveToFirst()) {
                values.put("thread_id", cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        db.insertWithOnConflict(TABLE_READ_RECEIPTS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public long getLastReceiptTimestamp(String threadId) {
        return longForQuery("SELECT MAX(timestamp) FROM " + TABLE_READ_RECEIPTS + " WHERE thread_id = ?", threadId);
    }

    //--------------------------------------------------------------------------
    // cursors
    //--------------------------------------------------------------------------

    /**
     * The circle's threads that hold a message not deleted, newest last message first. A thread
     * whose messages were deleted keeps its row (deleteThread2 reads its circle afterwards) but is
     * not listed.
     */
    public Cursor getThreadsForCircle(String circleId) {
        return getReadableDatabase().rawQuery("SELECT " + THREAD_COLUMNS + THREAD_FROM
                + " WHERE t.circle_id = ? AND m._id IS NOT NULL ORDER BY last_message_sent_at DESC", new String[]{circleId});
    }

    /**
     * The thread's messages, oldest first.
     */
    public Cursor getMessages(String threadId) {
        return getReadableDatabase().rawQuery("SELECT " + MESSAGE_COLUMNS + MESSAGE_FROM
                + " WHERE m.thread_id = ? AND m.deleted = 0 ORDER BY m.created_at ASC", new String[]{threadId});
    }

    /**
     * The circle's threads that hold unread messages not dismissed from a notification.
     */
    public Cursor getUnreadThreads(String circleId) {
        return getReadableDatabase().rawQuery("SELECT " + THREAD_COLUMNS + THREAD_FROM
                + " WHERE t.circle_id = ? AND EXISTS (SELECT 1 FROM " + TABLE_MESSAGES
                + " WHERE thread_id = t._id AND " + UNREAD + ") ORDER BY last_message_sent_at DESC",
                new String[]{circleId, currentUserId()});
    }

    /**
     * The thread's unread messages not dismissed from a notification, newest first.
     */
    public Cursor getUnreadMessages(String threadId) {
        return getReadableDatabase().rawQuery("SELECT " + MESSAGE_COLUMNS + MESSAGE_FROM
                + " WHERE m.thread_id = ? AND m.read = 0 AND m.dismissed = 0 AND m.deleted = 0"
                + " AND IFNULL(m.sender_id, '') <> ? ORDER BY m.created_at DESC", new String[]{threadId, currentUserId()});
    }

    //--------------------------------------------------------------------------
    // unread counts and notification dismissal
    //--------------------------------------------------------------------------

    public int getUnreadCountNotDismissed(String circleId) {
        return (int) longForQuery("SELECT COUNT(*) FROM " + TABLE_MESSAGES + " WHERE thread_id IN (SELECT _id FROM "
                + TABLE_THREADS + " WHERE circle_id = ?) AND " + UNREAD, circleId, currentUserId());
    }

    /**
     * Unread messages of the circle as last counted; scheduleRefresh recounts them.
     */
    public int getCachedUnreadCount(String circleId) {
        if (circleId == null) {
            return 0;
        }
        Integer count = unreadCounts.get(circleId);
        return count != null ? count : 0;
    }

    /**
     * Recounts the unread messages of every circle in the background.
     */
    public void scheduleRefresh() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                refreshUnreadCounts();
            }
        }, "MessagingHelper-refresh").start();
    }

    void refreshUnreadCounts() {
        Map<String, Integer> counts = new HashMap<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT t.circle_id, COUNT(m._id) FROM " + TABLE_THREADS + " t JOIN "
                + TABLE_MESSAGES + " m ON m.thread_id = t._id WHERE m.read = 0 AND m.deleted = 0"
                + " AND IFNULL(m.sender_id, '') <> ? GROUP BY t.circle_id", new String[]{currentUserId()});
        try {
            while (cursor.moveToNext()) {
                if (!cursor.isNull(0)) {
                    counts.put(cursor.getString(0), cursor.getInt(1));
                }
            }
        } finally {
            cursor.close();
        }
        unreadCounts.keySet().retainAll(counts.keySet());
        unreadCounts.putAll(counts);
    }

    public void dismissCircleMessages(String circleId) {
        ContentValues values = new ContentValues();
        values.put("dismissed", 1);
        getWritableDatabase().update(TABLE_MESSAGES, values, "dismissed = 0 AND thread_id IN (SELECT _id FROM "
                + TABLE_THREADS + " WHERE circle_id = ?)", new String[]{circleId});
    }

    /**
     * Dismisses the message and the older messages of its thread.
     */
    void dismissThroughMessage(String messageId) {
        ContentValues values = new ContentValues();
        values.put("dismissed", 1);
        getWritableDatabase().update(TABLE_MESSAGES, values, "dismissed = 0 AND thread_id = (SELECT thread_id FROM "
                + TABLE_MESSAGES + " WHERE _id = ?) AND created_at <= (SELECT created_at FROM " + TABLE_MESSAGES
                + " WHERE _id = ?)", new String[]{messageId, messageId});
    }

    private long longForQuery(String sql, String... args) {
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        try {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : 0L;
        } finally {
            cursor.close();
        }
    }
}
