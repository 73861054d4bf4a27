/*
 * Holds one chat message, filled either by Gson from JSON or from the current row of a database
 * cursor through the Cursor constructor. Static helpers read single columns from a cursor row
 * without building a Message. getFromName turns a stored type name back into a Type, falling back
 * to UNSUPPORTED. The attached location and the list of users who saw the message are optional and
 * null when absent.
 */
package com.miritec.android.models.gson;

import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.miritec.android.shared.utils.Life360SilentException;

import java.util.ArrayList;

public class Message {
    public java.lang.String id;
    @SerializedName("clientMessageId")
    public String clientId;
    public java.lang.String threadId;
    public java.lang.String senderId;
    public Type type;
    public java.lang.String text;
    public long timestamp;
    public java.lang.String senderName;
    public boolean sent;
    public boolean read;
    public boolean deleted;
    public boolean first;
    public boolean failedToSend;
    public java.util.ArrayList<String> seenBy;
    public long seenByTimestamp;
    public Location location;

    /**
     * In JSON each type is a one-letter code. UNSUPPORTED has no code; both constructors start
     * from it, and getFromName returns it for empty or unknown names.
     */
    public enum Type {
        @SerializedName("m") TEXT,
        @SerializedName("p") PHOTO,
        @SerializedName("v") VIDEO,
        @SerializedName("a") AUDIO,
        @SerializedName("s") STICKER,
        UNSUPPORTED
    }

    public Message() {
        this.type = Type.UNSUPPORTED;
    }

    public static String getId(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("_id"));
    }

    public static String getSenderId(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("sender_id"));
    }

    /**
     * Expects the cursor to be positioned on a row. Every column is looked up by name, and
     * has_location is the only one checked for absence, so a cursor without it yields a message
     * with no location.
     */
    public Message(Cursor cursor) {
        this.type = Type.UNSUPPORTED;

        this.id = cursor.getString(cursor.getColumnIndex("_id"));
        this.threadId = cursor.getString(cursor.getColumnIndex("thread_id"));
        this.senderId = cursor.getString(cursor.getColumnIndex("sender_id"));
        this.senderName = cursor.getString(cursor.getColumnIndex("sender_name"));
        // The type column holds the enum constant name, e.g. TEXT, not the one-letter JSON code,
        // since getFromName uses valueOf.
        this.type = Message.getFromName(cursor.getString(cursor.getColumnIndex("type")));
        this.text = cursor.getString(cursor.getColumnIndex("content"));
        this.timestamp = cursor.getLong(cursor.getColumnIndex("created_at"));
        // Integer flag columns count as true when greater than zero.
        this.sent = cursor.getInt(cursor.getColumnIndex("sent")) > 0 ? true : false;
        this.read = cursor.getInt(cursor.getColumnIndex("read")) > 0 ? true : false;
        this.deleted = cursor.getInt(cursor.getColumnIndex("deleted")) > 0 ? true : false;
        this.first = cursor.getInt(cursor.getColumnIndex("first")) > 0 ? true : false;
        // created_at is in seconds and is scaled to milliseconds. An unsent message created 90
        // seconds ago gives 90000 > 60000 and is marked failed even without the failed_to_send
        // flag. Sent messages are never marked failed.
        this.failedToSend = !this.sent && (cursor.getInt(cursor.getColumnIndex("failed_to_send")) > 0 || (System.currentTimeMillis() - this.timestamp * 1000) > 60 * 1000) ? true : false;
        int hasLocationFlag = cursor.getColumnIndex("has_location");
        boolean hasLocation = hasLocationFlag != -1 ? cursor.getInt(hasLocationFlag) > 0 : false;
        if (hasLocation) {
            this.location = new Location();
            this.location.latitude = cursor.getDouble(cursor.getColumnIndex("location_latitude"));
            this.location.longitude = cursor.getDouble(cursor.getColumnIndex("location_longitude"));
            this.location.timestamp = cursor.getLong(cursor.getColumnIndex("location_timestamp"));
            this.location.accuracy = cursor.getFloat(cursor.getColumnIndex("location_accuracy"));
            this.location.address1 = cursor.getString(cursor.getColumnIndex("location_address1"));
            this.location.address2 = cursor.getString(cursor.getColumnIndex("location_address2"));
        } else this.location = null;

        // Names are split on commas as stored, without trimming. An empty or null column leaves
        // seenBy null rather than an empty list.
        String nameList = cursor.getString(cursor.getColumnIndex("seen_by_concatenated_participants"));
        if (!TextUtils.isEmpty(nameList)) {
            this.seenBy = new ArrayList<>();
            String[] names = nameList.split(",");
            for (String name : names) {
                seenBy.add(name);
            }
        } else this.seenBy = null;
        this.seenByTimestamp = cursor.getLong(cursor.getColumnIndex("seen_by_timestamp"));
    }

    /**
     * The Cursor constructor treats this value as seconds.
     */
    public static long getCreatedAt(Cursor cursor) {
        return cursor.getLong(cursor.getColumnIndex("created_at"));
    }

    /**
     * Empty or null names give UNSUPPORTED quietly. Unknown names also give UNSUPPORTED but are
     * reported as a silent exception.
     */
    public static Type getFromName(String name) {
        Type ret;
        if (!TextUtils.isEmpty(name)) {
            try {
                ret = Type.valueOf(name);
            } catch (IllegalArgumentException e) {
                ret = Type.UNSUPPORTED;
                Life360SilentException.report(e);
            }
        } else {
            ret = Type.UNSUPPORTED;
        }
        return ret;
    }

    public static class Location {
        public double latitude;
        public double longitude;
        public long timestamp;
        public float accuracy;
        public String address1;
        public String address2;

    }

}
