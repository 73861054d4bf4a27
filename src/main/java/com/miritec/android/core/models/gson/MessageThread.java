/*
 * Models a conversation thread: its id, a circle id, a map from participant ids to Participant
 * names, and a partial Message holding the latest message. A Cursor row supplies the participants
 * as one concatenated column and the latest message through last_message_ columns, together with
 * the shared activity and photo helpers on Message. Parceling writes and reads the fields in one
 * fixed order and carries only the ids, the participants and five fields of the latest message.
 */
package com.miritec.android.core.models.gson;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.miritec.android.shared.utils.CloneableHashMap;
import com.miritec.android.shared.utils.DeepCopyable;

public class MessageThread implements Parcelable
{
    /**
     * Parcelable holder for one participant's name. clone returns a new Participant with the same
     * name, which is a full copy because the only field is a string.
     */
    public static class Participant implements Parcelable, DeepCopyable {
        /**
         * Public Creator
         */
        public static final Creator<Participant> CREATOR = new Creator<Participant>()
        {
            @Override
            public Participant createFromParcel(Parcel parcel)
            {
                return new Participant(parcel);
            }

            @Override
            public Participant[] newArray(int size)
            {
                return new Participant[size];
            }
        };

        public String name;

        public Participant(String name)
        {
            this.name = name;
        }

        public Participant(Parcel parcel)
        {
            // Reads back the single string that writeToParcel writes.
            this.name = parcel.readString();
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeString(this.name);
        }

        @Override
        public Participant clone() {
            return new Participant(this.name);
        }
    }

    /*
     * JSON properties
     */
    public String id;
    public String circleId;
    /**
     * Keyed by participant id; each value holds a display name.
     */
    public CloneableHashMap<String, Participant> names;

    /*
     * Component objects
     */
    public Message message;

    /**
     * No Arg Constructor
     */
    public MessageThread()
    {
        /* do nothing */
    }

    /**
     * Default Constructor
     *
     * @param id      id of the message thread.
     * @param circleId id of the circle the message thread belongs to.
     * @param names   name of the participants in the message thread.
     */
    public MessageThread(String id, String circleId, CloneableHashMap<String, Participant> names)
    {
        this.id = id;
        this.circleId = circleId;
        this.names = names;
    }

    /**
     * Cursor Constructor
     *
     * @param threadCursor cursor containing thread data.
     */
    public MessageThread(Cursor threadCursor)
    {
        // Every column read in this constructor is assumed to exist in the row.
        this.id = threadCursor.getString(threadCursor.getColumnIndex("_id"));
        this.circleId = threadCursor.getString(threadCursor.getColumnIndex("circle_id"));

        String threadParticipants = threadCursor.getString(threadCursor.getColumnIndex("concatenated_participants"));
        this.names = new CloneableHashMap<String, MessageThread.Participant>();
        if (!TextUtils.isEmpty(threadParticipants))
        {
            // entries are "id:name" pairs separated by commas
            String[] participants = threadParticipants.split(",");
            for (String participant : participants)
            {
                String[] participantIdWithName = participant.split(":");
                // Entries that do not split into exactly two parts are skipped: 7:Ann maps id 7 to
                // Ann, while 7 alone or 7:A:B is dropped.
                if (participantIdWithName.length == 2)
                {
                    this.names.put(participantIdWithName[0], new Participant(participantIdWithName[1]));
                }
            }
        }

        // Only the latest message's summary columns are read; sent, type and intentions keep their
        // defaults.
        this.message = new Message();
        this.message.id = threadCursor.getString(threadCursor.getColumnIndex("last_message_id"));
        this.message.senderId = threadCursor.getString(threadCursor.getColumnIndex("last_message_sender_id"));
        this.message.senderName = threadCursor.getString(threadCursor.getColumnIndex("last_message_sender_name"));
        this.message.text = threadCursor.getString(threadCursor.getColumnIndex("last_message_content"));
        this.message.timestamp = threadCursor.getLong(threadCursor.getColumnIndex("last_message_sent_at"));
        this.message.failedToSend = threadCursor.getInt(threadCursor.getColumnIndex("last_message_failed_to_send")) > 0;
        this.message.read = threadCursor.getInt(threadCursor.getColumnIndex("last_message_read")) > 0;
        // The activity and photo helpers read this same cursor, so a thread row must use the same
        // activity_action, activity_direct_object, activity_receivers and photo_ column names as
        // message rows.
        this.message.userActivityAction = Message.getActivityAction(threadCursor);
        this.message.activityDirectObject = this.message.getDirectObject(threadCursor);
        this.message.activityReceivers = this.message.getActivityReceivers(threadCursor);
        this.message.photo = Message.getPhotoData(threadCursor);
    }

    /**
     * Parcel Constructor
     *
     * @param parcel contains the thread data.
     */
    public MessageThread(Parcel parcel)
    {
        // Reads in exactly the order writeToParcel writes; changing one side without the other
        // shifts every later field.
        this.id = parcel.readString();
        this.circleId = parcel.readString();
        this.names = new CloneableHashMap<String, Participant>();
        parcel.readMap(this.names, Participant.class.getClassLoader());

        // Only id, sender id, text, timestamp and read survive a parcel round trip; the other
        // message fields come back at their defaults.
        this.message = new Message();
        this.message.id = parcel.readString();
        this.message.senderId = parcel.readString();
        this.message.text = parcel.readString();
        this.message.timestamp = parcel.readLong();
        this.message.read = parcel.readInt() > 0;
    }

    /**
     * Public Creator
     */
    public static final Creator<MessageThread> CREATOR = new Creator<MessageThread>()
    {
        @Override
        public MessageThread createFromParcel(Parcel parcel)
        {
            return new MessageThread(parcel);
        }

        @Override
        public MessageThread[] newArray(int size)
        {
            return new MessageThread[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // message must be non-null here, yet the no-arg and three-argument constructors leave it
        // null.
        dest.writeString(this.id);
        dest.writeString(this.circleId);
        // The Participant values are Parcelable, so readMap can rebuild them using Participant's
        // class loader.
        dest.writeMap(this.names);

        dest.writeString(this.message.id);
        dest.writeString(this.message.senderId);
        dest.writeString(this.message.text);
        dest.writeLong(this.message.timestamp);
        dest.writeInt(this.message.read ? 1 : 0);
    }

    /**
     * Convenience method to return a string with the non-empty names of all the participants,
     * separated by a comma and a space.
     *
     * @return comma delimited string of names.
     */
    public String getParticipantsString()
    {
        StringBuilder sb = new StringBuilder();
        // For example, Ann, an empty name and Bo give Ann, Bo; the order follows the map's
        // iteration order.
        for (Participant participant : names.values())
        {
            if (!TextUtils.isEmpty(participant.name))
            {
                sb.append(participant.name).append(", ");
            }
        }

        // Removes the final comma and space; an empty builder is left as it is.
        if (sb.length() > 2)
        {
            sb.delete(sb.length() - 2, sb.length());
        }

        return sb.toString();
    }
}
