/*
 * Holds one message thread: its id, its circle id, a map of participant ids to Participant names,
 * and a Message describing the latest message. Instances come from a database Cursor row or from a
 * Parcel. In a Cursor row the participants arrive as one concatenated string and the last
 * message's fields sit in their own columns. A Parcel restores what writeToParcel wrote, in the
 * same order. getParticipantsString joins the non-empty participant names for display. The nested
 * Participant wraps a single name and is itself parcelable, so the participant map can be written
 * with writeMap and read back with readMap.
 */
package com.miritec.android.models.gson;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.miritec.android.utils.Copyable;
import com.miritec.android.utils.ParticipantMap;

public class MessageThread implements Parcelable {

    public String id;
    public Message message;
    public String circleId;
    public ParticipantMap<String, Participant> names;

    public MessageThread() {

    }

    /**
     * The map is stored as given and message is left null, while writeToParcel reads message's
     * fields, so set message before parceling an instance built this way.
     */
    public MessageThread(String id, String circleId, ParticipantMap<String, Participant> participants) {
        this.id = id;
        this.circleId = circleId;
        this.names = participants;
    }


    /**
     * Expects the cursor to be positioned on a row that has every column named below.
     */
    public MessageThread(Cursor cursor) {
        this.id = cursor.getString(cursor.getColumnIndex("_id"));
        this.circleId = cursor.getString(cursor.getColumnIndex("circle_id"));

        // stored as "id:name" pairs separated by commas
        String concatenatedParticipants = cursor.getString(cursor.getColumnIndex("concatenated_participants"));
        names = new ParticipantMap<String, Participant>();

        // Example: "12:Ann,34:Bob" yields entries 12 to Ann and 34 to Bob; a null or empty column
        // leaves the map empty.
        if (!TextUtils.isEmpty(concatenatedParticipants)) {
            for (String pair : concatenatedParticipants.split(",")) {
                String idAndName[] = pair.split(":");
                // Pairs that do not split into exactly two parts, such as "7" or a name holding a
                // colon like "7:A:B", are skipped silently.
                if (idAndName.length == 2) {
                    names.put(idAndName[0], new Participant(idAndName[1]));
                }
            }
        }

        message = new Message();
        message.id = cursor.getString(cursor.getColumnIndex("last_message_id"));
        message.senderId = cursor.getString(cursor.getColumnIndex("last_message_sender_id"));
        message.senderName = cursor.getString(cursor.getColumnIndex("last_message_sender_name"));
        message.text = cursor.getString(cursor.getColumnIndex("last_message_content"));
        message.timestamp = cursor.getLong(cursor.getColumnIndex("last_message_sent_at"));
        // Integer flags count as true for any positive value, so 1 maps to true and 0 to false.
        message.failedToSend = cursor.getInt(cursor.getColumnIndex("last_message_failed_to_send")) > 0;
        message.read = cursor.getInt(cursor.getColumnIndex("last_message_read")) > 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any change to one side must be
     * mirrored in the other, or every later read is misaligned. Only the last message's id, sender
     * id, text, timestamp and read flag travel through the parcel.
     */
    public MessageThread(Parcel in) {
        id = in.readString();
        circleId = in.readString();

        names = new ParticipantMap<String, Participant>();
        // The class loader lets readMap rebuild the Participant values.
        in.readMap(names, Participant.class.getClassLoader());

        message = new Message();
        message.id = in.readString();
        message.senderId = in.readString();
        message.text = in.readString();
        message.timestamp = in.readLong();
        message.read = in.readInt() > 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(circleId);

        out.writeMap(names);

        out.writeString(message.id);
        out.writeString(message.senderId);
        out.writeString(message.text);
        out.writeLong(message.timestamp);
        // The read flag travels as 1 or 0 because the Parcel constructor reads it back with
        // readInt.
        out.writeInt(message.read ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MessageThread> CREATOR = new MessageThread$1();

    /**
     * Appends each non-empty name followed by ", " in the map's iteration order, then trims the
     * last separator. Example: Ann, an empty name, and Bob build "Ann, Bob, ", which is returned
     * as "Ann, Bob". With no non-empty names the result is "".
     */
    public String getParticipantsString() {
        StringBuilder sb = new StringBuilder();

        for (Participant p : names.values()) {
            if (!TextUtils.isEmpty(p.name)) {
                sb.append(p.name).append(", ");
            }
        }

        // drop the trailing ", "
        if (sb.length() > 2) {
            String s = sb.toString();
            return s.substring(0, s.length() - 2);
        }

        return "";
    }

    /**
     * Parcelable so the thread's participant map can round-trip through writeMap and readMap;
     * clone returns a new Participant holding the same name string.
     */
    public static class Participant implements Parcelable, Copyable {
        public String name;


        public Participant(String name) {
            this.name = name;
        }

        public Participant(Parcel in) {
            name = in.readString();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(name);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<Participant> CREATOR = new MessageThread$Participant$1();

        @Override
        public Participant clone() {
            return new Participant(name);
        }
    }
}
