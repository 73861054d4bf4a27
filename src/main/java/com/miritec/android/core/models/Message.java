/*
 * A chat message that carries a location through AbstractLocation. It holds the sender, the
 * receivers, text, type, a send-state flag and a timestamp. It is parcelable: the parent's fields
 * come first, then this class's fields in a fixed order that the Parcel constructor and
 * writeToParcel must keep identical.
 */
package com.miritec.android.core.models;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.miritec.android.map.models.AbstractLocation;

import java.util.ArrayList;

import org.json.JSONArray;

public class Message extends AbstractLocation {

    /**
     * Lets Android rebuild a Message from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
    /**
     * FLAG_* values go into flag. TYPE_* values go into type, where the panic type is 2.
     */
    public static final int FLAG_SENDING = 1;
    public static final int FLAG_FAILED = 2;
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_PANIC = 2;


    /**
     * Key identifier
     */
    public String id;

    /**
     * Message identifier
     */
    public String messageId;

    public String circleId;

    public String senderUserId;
    public String senderName = null;

    /**
     * Stored as text rather than a list. setReceivers fills it.
     */
    public String receiverIds; // JSON array of receiver user IDs

    public int type = TYPE_NORMAL;

    public String text;

    public long timestamp;

    /**
     * One of FLAG_*
     */
    public int flag;

    /**
     * Applies unless the message is unparcelled or the field is assigned.
     */
    public String source = "mobile device";

    public Message() {
        super();
    }

    public Message(Location loc) {
        super(loc);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, after the parent's. Any
     * reordering or added field must change both methods together.
     */
    public Message(Parcel src) {
        super(src);
        this.messageId = src.readString();
        this.circleId = src.readString();
        this.senderUserId = src.readString();
        this.senderName = src.readString();
        this.receiverIds = src.readString();
        this.type = src.readInt();
        this.text = src.readString();
        this.timestamp = src.readLong();
        this.flag = src.readInt();
        this.source = src.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.messageId);
        dest.writeString(this.circleId);
        dest.writeString(this.senderUserId);
        dest.writeString(this.senderName);
        dest.writeString(this.receiverIds);
        dest.writeInt(this.type);
        dest.writeString(this.text);
        dest.writeLong(this.timestamp);
        dest.writeInt(this.flag);
        dest.writeString(this.source);
    }

    @Override
    public String toString() {
        return "ChatMessage [message=" + text + ", receiverIds=" + receiverIds
                + ", senderUserId=" + senderUserId + ", messageId=" + messageId
                + ", timestamp=" + timestamp + ", flag=" + flag + ", type=" + type
                + ", source=" + source + ", loc=" + super.toString() + "]";
    }

    /**
     * Stores the ids as a JSON array string. For example, the list a, b becomes ["a","b"]. A null
     * or empty list stores an empty string rather than "[]".
     */
    public void setReceivers(ArrayList<String> idList) {
        if (idList != null && idList.size() > 0) {
            JSONArray array = new JSONArray(idList);
            this.receiverIds = array.toString();
        } else {
            this.receiverIds = "";
        }
    }
}
