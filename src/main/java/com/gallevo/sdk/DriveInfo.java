/*
 * Carries a drive's summary figures, its location points, its events and its score as one
 * Parcelable. The lists and the score are parcelled after the scalar fields, using each element
 * type's CREATOR, and the Parcel constructor reads everything back in that same order. equals and
 * hashCode cover every field, including the list contents element by element and the score.
 */
package com.gallevo.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Drive information.
 */
public class DriveInfo implements Parcelable {

    /*
     * Unique identifier for this drive.
     */
    public String driveId;
    /*
     * Start time of this drive in milliseconds.
     */
    public long startTimeMillis;
    /*
     * End time of this drive in milliseconds.
     */
    public long endTimeMillis;
    /*
     * Total distance travelled for the drive.
     */
    public double distanceMeters = 0;
    /*
     * Average speed during the drive.
     */
    public double averageSpeed = -1;
    /*
     * Max speed in the drive.
     */
    public double maxSpeed = -1;
    /*
     * Set true if drive is valid.
     */
    public boolean isValid;
    /*
     * List of location points for this drive.
     */
    public ArrayList<LocationPoint> waypoints = new ArrayList<>();

    /*
     * List of Gallevo specific events for this drive.
     */
    public ArrayList<GallevoEvent> events = new ArrayList<>();

    /*
     * Details of drive score.
     */
    public DriveScore score = new DriveScore();

    /*
     * Tracking id field for the drive.
     */
    public String trackingId;

    /*
     * Session id field for the drive.
     */
    public String sessionId;

    @Override
    public int describeContents() {
        // Zero means no file descriptors are in the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.driveId);
        dest.writeLong(this.startTimeMillis);
        dest.writeLong(this.endTimeMillis);
        dest.writeDouble(this.distanceMeters);
        dest.writeDouble(this.averageSpeed);
        dest.writeDouble(this.maxSpeed);
        // The boolean is stored as one byte, 1 for true and 0 for false. The reader treats any
        // nonzero byte as true.
        dest.writeByte(this.isValid ? (byte) 1 : (byte) 0);
        // The tracking and session ids come before the lists here, which differs from their
        // declaration order. The reader must keep this exact sequence, or every later field is
        // read from the wrong bytes.
        dest.writeString(this.trackingId);
        dest.writeString(this.sessionId);
        // writeTypedList writes the list size and then each element without its class name. That
        // is why the reader must supply LocationPoint.CREATOR and GallevoEvent.CREATOR itself.
        dest.writeTypedList(this.waypoints);
        dest.writeTypedList(this.events);
        // The score is written with its class name, so the reader resolves it through DriveScore's
        // class loader.
        dest.writeParcelable(this.score, flags);
    }

    /**
     * The field initializers leave waypoints and events as empty lists and score as a new
     * DriveScore, so callers can add to them straight away.
     */
    public DriveInfo() { }

    private DriveInfo(Parcel in) {
        this.driveId = in.readString();
        this.startTimeMillis = in.readLong();
        this.endTimeMillis = in.readLong();
        this.distanceMeters = in.readDouble();
        this.averageSpeed = in.readDouble();
        this.maxSpeed = in.readDouble();
        this.isValid = in.readByte() != 0;
        this.trackingId = in.readString();
        this.sessionId = in.readString();
        // readTypedList fills the lists created by the field initializers, which run before this
        // constructor body. Without those initializers there would be no list to fill.
        in.readTypedList(this.waypoints, LocationPoint.CREATOR);
        in.readTypedList(this.events, GallevoEvent.CREATOR);
        // Replaces the default DriveScore with the parcelled one. If a null score was written, the
        // field becomes null.
        this.score = in.readParcelable(DriveScore.class.getClassLoader());
    }

    /**
     * Required by the Parcelable framework under exactly this public static name.
     */
    public static final Parcelable.Creator<DriveInfo> CREATOR = new Parcelable.Creator<DriveInfo>() {
        @Override
        public DriveInfo createFromParcel(Parcel source) {
            return new DriveInfo(source);
        }

        @Override
        public DriveInfo[] newArray(int size) {
            return new DriveInfo[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        DriveInfo driveInfo = (DriveInfo) o;

        if (startTimeMillis != driveInfo.startTimeMillis) return false;
        if (endTimeMillis != driveInfo.endTimeMillis) return false;
        if (Double.compare(driveInfo.distanceMeters, distanceMeters) != 0) return false;
        if (Double.compare(driveInfo.averageSpeed, averageSpeed) != 0) return false;
        if (Double.compare(driveInfo.maxSpeed, maxSpeed) != 0) return false;
        if (isValid != driveInfo.isValid) return false;
        if (!driveId.equals(driveInfo.driveId)) return false;
        // List equality checks the sizes and then the elements pairwise in order. The same
        // waypoints in a different order make two drives unequal.
        if (!waypoints.equals(driveInfo.waypoints))
            return false;
        if (trackingId != null ? !trackingId.equals(driveInfo.trackingId) : driveInfo.trackingId != null)
            return false;
        if (sessionId != null ? !sessionId.equals(driveInfo.sessionId) : driveInfo.sessionId != null) {
            return false;
        }
        // events and score are dereferenced directly, so both must be non-null on this object.
        return events.equals(driveInfo.events) && score.equals(driveInfo.score);
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = driveId.hashCode();
        result = 31 * result + (int) (startTimeMillis ^ (startTimeMillis >>> 32));
        result = 31 * result + (int) (endTimeMillis ^ (endTimeMillis >>> 32));
        // Each double is hashed through its bit pattern, matching the Double.compare checks in
        // equals.
        temp = Double.doubleToLongBits(distanceMeters);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(averageSpeed);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(maxSpeed);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (isValid ? 1 : 0);
        result = 31 * result + (waypoints.hashCode());
        result = 31 * result + (trackingId != null ? trackingId.hashCode() : 0);
        result = 31 * result + (sessionId != null ? sessionId.hashCode() : 0);
        // The list hashes depend on element order, just as list equality does, so equal drives get
        // equal hashes.
        result = 31 * result + (events.hashCode());
        result = 31 * result + (score.hashCode());
        return result;
    }
}
