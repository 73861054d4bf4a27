package com.miritec.android.models.gson;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.miritec.android.models.PushNotificationType;

import java.util.ArrayList;
import java.util.List;

/**
 * One card of the notification center, as the platform sends it (GET notifications/circles/{id}).
 * The notification store keeps each one as its JSON with the columns it is looked up by, so a row
 * of its cursor builds the same notification again.
 */
public class Notification implements Parcelable {

    private static final Gson GSON = new Gson();

    /** consumed: the card's action was taken (or it was swiped away), so it shows collapsed. */
    public enum MessageStatus {
        unread, read, consumed
    }

    public static class Participant implements Cloneable {
        public String id;
        public String name;

        @Override
        public Participant clone() {
            Participant copy = new Participant();
            copy.id = id;
            copy.name = name;
            return copy;
        }
    }

    public static class Extras {
        public PushNotificationType type;
        public String message;
        public String threadId;
        public List<Participant> participants = new ArrayList<Participant>();
        public double latitude;
        public double longitude;
        public float accuracy;
        public String address1;
        public String address2;
        public String placeId;
        public String placeName;
        public long timestamp;
        public String listId;
        public String listName;
        public int added;
        public int modified;
        public int completed;
        public int deleted;
        public String reminderId;
        public String reminderName;
        public String deepLink;
        public String deepLinkActionCopy;
    }

    public String id;
    public String circleId;
    public String groupId;
    public PushNotificationType type;
    public long created;
    public String relevantUserId;
    public String relevantUserName;
    public MessageStatus messageStatus;
    public int groupUnreadCount;
    public Extras extras = new Extras();

    public Notification() {
    }

    /**
     * Copy constructor: a deep copy, through the JSON form.
     */
    public Notification(Notification other) {
        copyFrom(GSON.fromJson(other.toJson(), Notification.class));
    }

    /**
     * Builds the notification of the cursor's current row; the row's status column wins over the
     * status in its JSON, since marking a card read changes only the column.
     */
    public Notification(Cursor cursor) {
        copyFrom(GSON.fromJson(cursor.getString(cursor.getColumnIndex("json")), Notification.class));
        String status = cursor.getString(cursor.getColumnIndex("message_status"));
        messageStatus = status == null ? null : MessageStatus.valueOf(status);
    }

    private void copyFrom(Notification parsed) {
        id = parsed.id;
        circleId = parsed.circleId;
        groupId = parsed.groupId;
        type = parsed.type;
        created = parsed.created;
        relevantUserId = parsed.relevantUserId;
        relevantUserName = parsed.relevantUserName;
        messageStatus = parsed.messageStatus;
        groupUnreadCount = parsed.groupUnreadCount;
        extras = parsed.extras != null ? parsed.extras : new Extras();
        if (extras.participants == null) {
            extras.participants = new ArrayList<Participant>();
        }
    }

    public Notification(Parcel in) {
        copyFrom(GSON.fromJson(in.readString(), Notification.class));
    }

    public PushNotificationType getNotificationType() {
        return type;
    }

    public String toJson() {
        return GSON.toJson(this);
    }

    public static String getGroupId(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("group_id"));
    }

    public static PushNotificationType getType(Cursor cursor) {
        return PushNotificationType.getFromName(cursor.getString(cursor.getColumnIndex("type")));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(toJson());
    }

    public static final Parcelable.Creator<Notification> CREATOR = new Parcelable.Creator<Notification>() {
        @Override
        public Notification createFromParcel(Parcel in) {
            return new Notification(in);
        }

        @Override
        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };
}
