/*
 * Immutable carrier for a received push notification that can be passed through Parcel-based APIs.
 * It holds the raw primary and secondary type strings along with PushNotificationType values
 * derived from them by PushNotificationType.fromString. Only the strings are written to a parcel,
 * and the parcel constructor derives the types again on read. Several accessors are aliases that
 * return the same header, uid, extra and secondary-type fields under other names.
 */
package com.miritec.android.shared.push;

import android.os.Parcel;
import android.os.Parcelable;

import com.miritec.android.core.models.PushNotificationType;

public class PushNotificationMessage implements Parcelable {
    private static final String LOG_TAG = PushNotificationMessage.class.getSimpleName();

    private final String header;
    private final String message;
    private final String typeString;
    /**
     * Always derived from typeString in both constructors and never set on its own, so the two
     * stay consistent.
     */
    private final PushNotificationType type;
    private final String secondaryTypeString;
    private final PushNotificationType secondaryType;
    private final String circleId;
    private final String uid;
    private final String extra;

    @Override
    public String toString() {
        return "PushNotificationMessage(" +
                "header=" + getHeader() +
                ", message=" + getMessage() +
                ", type=" + getType() +
                ", typeString=" + getTypeString() +
                ", secondaryType=" + getSecondaryType() +
                ", stringSecondaryType=" + getSecondaryTypeString() +
                ", circleId=" + getCircleId() +
                ", uid=" + getUid() +
                ", extra=" + getExtra() +
                ")";
    }

    public String getHeader() {
        return header;
    }

    public String getMessage() {
        return message;
    }

    public PushNotificationType getType() {
        return type;
    }

    public String getTypeString() {
        return typeString;
    }

    public PushNotificationType getSecondaryType() {
        return secondaryType;
    }

    public String getSecondaryTypeString() {
        return secondaryTypeString;
    }

    public String getCircleId() {
        return circleId;
    }

    public String getUid() {
        return uid;
    }

    public String getExtra() {
        return extra;
    }

    public String getTitle() {
        return header;
    }

    public String getUserId() {
        return uid;
    }

    public String getSubjectId() {
        return uid;
    }

    public String getPushExtra() {
        return extra;
    }

    /**
     * Returns the secondary type, not type; code that needs the primary type must call getType.
     */
    public PushNotificationType getMessageType() {
        return secondaryType;
    }

    public PushNotificationMessage(String header, String message, String typeString, String secondaryTypeString,
                                   String circleId, String uid, String extra) {
        this.header = header;
        this.message = message;
        this.typeString = typeString;
        // Whatever fromString returns for null or unrecognized strings is stored as is.
        this.type = PushNotificationType.fromString(typeString);
        this.secondaryTypeString = secondaryTypeString;
        this.secondaryType = PushNotificationType.fromString(secondaryTypeString);
        this.circleId = circleId;
        this.uid = uid;
        this.extra = extra;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: header, message, typeString,
     * secondaryTypeString, circleId, uid, extra. Adding or reordering a field means changing both
     * methods together, or every later field is read into the wrong slot.
     */
    private PushNotificationMessage(Parcel in) {
        this.header = in.readString();
        this.message = in.readString();
        this.typeString = in.readString();
        // The types are rebuilt from their strings rather than read from the parcel, so a parcel
        // stays readable as long as fromString accepts the same strings.
        this.type = PushNotificationType.fromString(typeString);
        this.secondaryTypeString = in.readString();
        this.secondaryType = PushNotificationType.fromString(secondaryTypeString);
        this.circleId = in.readString();
        this.uid = in.readString();
        this.extra = in.readString();
    }

    /**
     * Android looks up this static CREATOR to rebuild instances from a parcel; it uses the private
     * Parcel constructor above.
     */
    public static final Parcelable.Creator<PushNotificationMessage> CREATOR = new Parcelable.Creator<PushNotificationMessage>() {
        public PushNotificationMessage createFromParcel(Parcel in) {
            return new PushNotificationMessage(in);
        }

        public PushNotificationMessage[] newArray(int size) {
            return new PushNotificationMessage[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.header);
        parcel.writeString(this.message);
        // Only the raw type strings are written; the derived type fields are recomputed on read.
        parcel.writeString(this.typeString);
        parcel.writeString(this.secondaryTypeString);
        parcel.writeString(this.circleId);
        parcel.writeString(this.uid);
        parcel.writeString(this.extra);
    }
}
