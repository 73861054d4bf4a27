/*
 * Holds two long markers for each uploadable data type: an upload watermark and the latest saved
 * timestamp, each in its own public field. Four accessor methods map a ZDRDataType to its field
 * with a switch, and Trip and TripSummary share one field in each set. Reading a type that has no
 * case gives 0, and writing one changes nothing. equals and hashCode cover all thirty markers plus
 * the inherited timestamp, and uploadSizeBytes reports a fixed size.
 */
package com.gallevo.sdk.data;

import com.gallevo.sdk.thrift.ZDRDataType;

/**
 * Every marker is a long field, so it starts at 0, which is also what the getters return for types
 * they do not map.
 */
public class ClientSnapshot extends DataPoint {

    /**
     * Max-saved fields hold the latest saved timestamp for each type. setMaxSavedTimestamp writes
     * them and getMaxSavedTimestamp reads them, independently of the watermark fields.
     */
    public long accidentMotionMaxSavedTimestamp;

    /**
     * Trip and TripSummary both write this field in setMaxSavedTimestamp, so whichever of the two
     * types is written last sets the value.
     */
    public long tripMaxSavedTimestamp;

    public long eventMaxSavedTimestamp;

    public long gpsMaxSavedTimestamp;

    public long motionMaxSavedTimestamp;

    public long rawAccelerometerMaxSavedTimestamp;

    public long rawGravityMaxSavedTimestamp;

    public long accidentRawGravityMaxSavedTimestamp;

    public long batteryMaxSavedTimestamp;

    public long geofenceMaxSavedTimestamp;

    public long driverMaxSavedTimestamp;

    public long recognizedActivityMaxSavedTimestamp;

    public long speedBandMaxSavedTimestamp;

    /**
     * Watermark fields are read and written through getUploadWatermark and setUploadWatermark,
     * keyed by ZDRDataType.
     */
    public long accidentMotionWatermark;

    /**
     * Trip and TripSummary share this one watermark through the fall-through cases in both
     * watermark accessors.
     */
    public long tripWatermark;

    public long eventWatermark;

    public long gpsWatermark;

    public long motionWatermark;

    public long rawAccelerometerWatermark;

    public long rawGravityWatermark;

    public long accidentRawGravityWatermark;

    public long batteryWatermark;

    public long geofenceWatermark;

    public long driverWatermark;

    /**
     * This pair is declared apart from the other groups. equals and hashCode name every field
     * explicitly, so declaration order does not change their results.
     */
    public long accidentRawAccelerometerWatermark;
    public long accidentRawAccelerometerMaxSavedTimestamp;

    public long sdkLogWatermark;

    public long sdkLogMaxSavedTimestamp;

    public long recognizedActivityWatermark;

    public long speedBandWatermark;

    /**
     * Looks up the watermark for the given type by switch and returns it. A type with no case
     * returns 0, the same value as a watermark that was never set, so a caller cannot tell the two
     * apart from the result alone.
     */
    public long getUploadWatermark(ZDRDataType dataTypeLabel) {
        // This initial 0 is the result for any type that reaches the default branch.
        long watermark = 0;

        // Switching on an enum dereferences it, so a null dataTypeLabel throws
        // NullPointerException here before any case runs.
        switch (dataTypeLabel) {
            case Battery:
                watermark = this.batteryWatermark;
                break;
            case Driver:
                watermark = this.driverWatermark;
                break;
            case Event:
                watermark = this.eventWatermark;
                break;
            case GeoFence:
                watermark = this.geofenceWatermark;
                break;
            case GPS:
                watermark = this.gpsWatermark;
                break;
            case Motion:
                watermark = this.motionWatermark;
                break;
            case AccidentMotion:
                watermark = this.accidentMotionWatermark;
                break;
            // Trip falls through into TripSummary's case. Example: after
            // setUploadWatermark(TripSummary, 500), getUploadWatermark(Trip) also returns 500.
            case Trip:
            case TripSummary:
                watermark = this.tripWatermark;
                break;
            case RawAccelerometer:
                watermark = this.rawAccelerometerWatermark;
                break;
            case RawGravity:
                watermark = this.rawGravityWatermark;
                break;
            case AccidentRawGravity:
                watermark = this.accidentRawGravityWatermark;
                break;
            case AccidentRawAccelerometer:
                watermark = this.accidentRawAccelerometerWatermark;
                break;
            case SdkLog:
                watermark = this.sdkLogWatermark;
                break;
            case RecognizedActivity:
                watermark = this.recognizedActivityWatermark;
                break;
            case SpeedBand:
                watermark = this.speedBandWatermark;
                break;
            // Types without their own case end here, and the method returns the initial 0.
            default:
                new StringBuilder("Watermark requested for data type ")
                        .append(dataTypeLabel.name())
                        .append(" without adding corresponding property");
                break;
        }
        return watermark;
    }

    /**
     * Overwrites the type's watermark with waterMark without comparing it to the current value, so
     * passing a smaller value moves the watermark back. A null dataTypeLabel throws
     * NullPointerException at the switch.
     */
    public void setUploadWatermark(ZDRDataType dataTypeLabel, long waterMark) {
        switch (dataTypeLabel) {
            case Battery:
                this.batteryWatermark = waterMark;
                break;
            case Driver:
                this.driverWatermark = waterMark;
                break;
            case Event:
                this.eventWatermark = waterMark;
                break;
            case GeoFence:
                this.geofenceWatermark = waterMark;
                break;
            case GPS:
                this.gpsWatermark = waterMark;
                break;
            case Motion:
                this.motionWatermark = waterMark;
                break;
            case AccidentMotion:
                this.accidentMotionWatermark = waterMark;
                break;
            // Writing Trip or TripSummary overwrites the shared tripWatermark. Example: set(Trip,
            // 100) then set(TripSummary, 80) leaves both reading 80.
            case Trip:
            case TripSummary:
                this.tripWatermark = waterMark;
                break;
            case RawAccelerometer:
                this.rawAccelerometerWatermark = waterMark;
                break;
            case RawGravity:
                this.rawGravityWatermark = waterMark;
                break;
            case AccidentRawGravity:
                this.accidentRawGravityWatermark = waterMark;
                break;
            case AccidentRawAccelerometer:
                this.accidentRawAccelerometerWatermark = waterMark;
                break;
            case SdkLog:
                this.sdkLogWatermark = waterMark;
                break;
            case RecognizedActivity:
                this.recognizedActivityWatermark = waterMark;
                break;
            case SpeedBand:
                this.speedBandWatermark = waterMark;
                break;
            // A type without its own case leaves every field unchanged.
            default:
                new StringBuilder("Tried to update watermark for data type ")
                        .append(dataTypeLabel.name())
                        .append(" without adding corresponding property");
                break;
        }
    }

    /**
     * Overwrites the type's max-saved timestamp with maxTimestamp as given. The method does not
     * check that the new value is larger, so keeping it a maximum is up to the caller.
     */
    public void setMaxSavedTimestamp(ZDRDataType dataTypeLabel, long maxTimestamp) {
        switch (dataTypeLabel) {
            case Battery:
                this.batteryMaxSavedTimestamp = maxTimestamp;
                break;
            case Driver:
                this.driverMaxSavedTimestamp = maxTimestamp;
                break;
            case Event:
                this.eventMaxSavedTimestamp = maxTimestamp;
                break;
            case GeoFence:
                this.geofenceMaxSavedTimestamp = maxTimestamp;
                break;
            case GPS:
                this.gpsMaxSavedTimestamp = maxTimestamp;
                break;
            case Motion:
                this.motionMaxSavedTimestamp = maxTimestamp;
                break;
            case AccidentMotion:
                this.accidentMotionMaxSavedTimestamp = maxTimestamp;
                break;
            // Trip and TripSummary write the same tripMaxSavedTimestamp field, just as they share
            // tripWatermark.
            case Trip:
            case TripSummary:
                this.tripMaxSavedTimestamp = maxTimestamp;
                break;
            case RawAccelerometer:
                this.rawAccelerometerMaxSavedTimestamp = maxTimestamp;
                break;
            case RawGravity:
                this.rawGravityMaxSavedTimestamp = maxTimestamp;
                break;
            case AccidentRawGravity:
                this.accidentRawGravityMaxSavedTimestamp = maxTimestamp;
                break;
            case AccidentRawAccelerometer:
                this.accidentRawAccelerometerMaxSavedTimestamp = maxTimestamp;
                break;
            case SdkLog:
                this.sdkLogMaxSavedTimestamp = maxTimestamp;
                break;
            // SpeedBand and RecognizedActivity come in the opposite order from the watermark
            // setter. Because every case ends in break, case order has no effect.
            case SpeedBand:
                this.speedBandMaxSavedTimestamp = maxTimestamp;
                break;
            case RecognizedActivity:
                this.recognizedActivityMaxSavedTimestamp = maxTimestamp;
                break;
            // A type without its own case changes nothing, and the call returns normally.
            default:
                new StringBuilder("Tried to update max timestamp for data type ")
                        .append(dataTypeLabel.name())
                        .append(" without adding corresponding property");
                break;
        }
    }

    /**
     * Reads back what setMaxSavedTimestamp stored for the type, using the same mapping, including
     * the shared Trip/TripSummary field. A type without its own case yields 0.
     */
    public long getMaxSavedTimestamp(ZDRDataType dataTypeLabel) {
        long maxTimestamp = 0;

        switch (dataTypeLabel) {
            case Battery:
                maxTimestamp = this.batteryMaxSavedTimestamp;
                break;
            case Driver:
                maxTimestamp = this.driverMaxSavedTimestamp;
                break;
            case Event:
                maxTimestamp = this.eventMaxSavedTimestamp;
                break;
            case GeoFence:
                maxTimestamp = this.geofenceMaxSavedTimestamp;
                break;
            case GPS:
                maxTimestamp = this.gpsMaxSavedTimestamp;
                break;
            case Motion:
                maxTimestamp = this.motionMaxSavedTimestamp;
                break;
            case AccidentMotion:
                maxTimestamp = this.accidentMotionMaxSavedTimestamp;
                break;
            // Both trip types read tripMaxSavedTimestamp.
            case Trip:
            case TripSummary:
                maxTimestamp = this.tripMaxSavedTimestamp;
                break;
            case RawAccelerometer:
                maxTimestamp = this.rawAccelerometerMaxSavedTimestamp;
                break;
            case RawGravity:
                maxTimestamp = this.rawGravityMaxSavedTimestamp;
                break;
            case AccidentRawAccelerometer:
                maxTimestamp = this.accidentRawAccelerometerMaxSavedTimestamp;
                break;
            case SdkLog:
                maxTimestamp = this.sdkLogMaxSavedTimestamp;
                break;
            case RecognizedActivity:
                maxTimestamp = this.recognizedActivityMaxSavedTimestamp;
                break;
            case SpeedBand:
                maxTimestamp = this.speedBandMaxSavedTimestamp;
                break;
            case AccidentRawGravity:
                maxTimestamp = this.accidentRawGravityMaxSavedTimestamp;
                break;
            // A type without its own case reaches here and returns the initial 0.
            default:
                new StringBuilder("Tried to update max Timestampfor data type ")
                        .append(dataTypeLabel.name())
                        .append(" without adding corresponding property");
                break;
        }
        return maxTimestamp;
    }

    /**
     * Always returns 216, whatever the field values are. The figure is not computed from the
     * fields, so adding a marker does not change it on its own.
     */
    @Override
    public int uploadSizeBytes() {
        return 216;
    }

    /**
     * Returns false for any object whose runtime class is not exactly ClientSnapshot, subclasses
     * included, unlike DataPoint's instanceof check. It then compares the timestamp through
     * super.equals and all thirty markers, returning false at the first difference.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {return true;}
        if (o == null || getClass() != o.getClass()) {return false;}
        // Delegates the timestamp comparison to DataPoint.equals, so two snapshots with equal
        // markers but different timestamps are not equal.
        if (!super.equals(o)) {return false;}
        ClientSnapshot that = (ClientSnapshot) o;
        if (this.batteryMaxSavedTimestamp != that.batteryMaxSavedTimestamp) {
            return false;
        }
        if (this.batteryWatermark != that.batteryWatermark) {
            return false;
        }
        if (this.driverMaxSavedTimestamp != that.driverMaxSavedTimestamp) {
            return false;
        }
        if (this.driverWatermark != that.driverWatermark) {
            return false;
        }
        if (this.eventMaxSavedTimestamp != that.eventMaxSavedTimestamp) {
            return false;
        }
        if (this.eventWatermark != that.eventWatermark) {
            return false;
        }
        if (this.geofenceMaxSavedTimestamp != that.geofenceMaxSavedTimestamp) {
            return false;
        }
        if (this.geofenceWatermark != that.geofenceWatermark) {
            return false;
        }
        if (this.gpsMaxSavedTimestamp != that.gpsMaxSavedTimestamp) {
            return false;
        }
        if (this.gpsWatermark != that.gpsWatermark) {
            return false;
        }
        if (this.motionMaxSavedTimestamp != that.motionMaxSavedTimestamp) {
            return false;
        }
        if (this.motionWatermark != that.motionWatermark) {
            return false;
        }
        if (this.accidentMotionMaxSavedTimestamp != that.accidentMotionMaxSavedTimestamp) {
            return false;
        }
        if (this.accidentMotionWatermark != that.accidentMotionWatermark) {
            return false;
        }
        if (this.recognizedActivityMaxSavedTimestamp
                != that.recognizedActivityMaxSavedTimestamp) {
            return false;
        }
        if (this.recognizedActivityWatermark != that.recognizedActivityWatermark) {
            return false;
        }
        if (this.tripMaxSavedTimestamp != that.tripMaxSavedTimestamp) {
            return false;
        }
        if (this.tripWatermark != that.tripWatermark) {
            return false;
        }
        if (this.rawGravityWatermark != that.rawGravityWatermark) {
            return false;
        }
        if (this.rawGravityMaxSavedTimestamp != that.rawGravityMaxSavedTimestamp) {
            return false;
        }
        if (this.accidentRawGravityWatermark != that.accidentRawGravityWatermark) {
            return false;
        }
        if (this.accidentRawGravityMaxSavedTimestamp
                != that.accidentRawGravityMaxSavedTimestamp) {
            return false;
        }
        if (this.rawAccelerometerWatermark != that.rawAccelerometerWatermark) {return false;}
        if (this.rawAccelerometerMaxSavedTimestamp != that.rawAccelerometerMaxSavedTimestamp) {
            return false;
        }
        if (this.accidentRawAccelerometerWatermark != that.accidentRawAccelerometerWatermark) {
            return false;
        }
        if (this.accidentRawAccelerometerMaxSavedTimestamp != that.accidentRawAccelerometerMaxSavedTimestamp) {
            return false;
        }
        if (this.sdkLogWatermark != that.sdkLogWatermark) {
            return false;
        }
        if (this.sdkLogMaxSavedTimestamp != that.sdkLogMaxSavedTimestamp) {
            return false;
        }
        if (this.speedBandWatermark != that.speedBandWatermark) {
            return false;
        }
        // The last marker pair ends the chain with a direct comparison instead of another early
        // return.
        return this.speedBandMaxSavedTimestamp == that.speedBandMaxSavedTimestamp;
    }

    /**
     * Folds the timestamp hash and every marker into one value with result = 31 * result +
     * fold(x). fold XORs a long's high 32 bits into its low 32 bits and keeps the low int.
     * Example: a marker of 0x100000002 gives 0x100000002 ^ 0x1 = 0x100000003, which casts to 3.
     * The fields are the same ones equals checks, so equal snapshots hash alike.
     */
    @Override
    public int hashCode() {
        // Seeds the value with the timestamp hash from DataPoint.
        int result = super.hashCode();
        result = 31 * result + (int) (batteryMaxSavedTimestamp ^ (batteryMaxSavedTimestamp >>> 32));
        result = 31 * result + (int) (batteryWatermark ^ (batteryWatermark >>> 32));
        result = 31 * result + (int) (driverMaxSavedTimestamp ^ (driverMaxSavedTimestamp >>> 32));
        result = 31 * result + (int) (driverWatermark ^ (driverWatermark >>> 32));
        result = 31 * result + (int) (eventMaxSavedTimestamp ^ (eventMaxSavedTimestamp >>> 32));
        result = 31 * result + (int) (eventWatermark ^ (eventWatermark >>> 32));
        result = 31 * result + (int) (geofenceMaxSavedTimestamp ^ (geofenceMaxSavedTimestamp >>> 32));
        result = 31 * result + (int) (geofenceWatermark ^ (geofenceWatermark >>> 32));
        result = 31 * result + (int) (gpsMaxSavedTimestamp ^ (gpsMaxSavedTimestamp >>> 32));
        result = 31 * result + (int) (gpsWatermark ^ (gpsWatermark >>> 32));
        result = 31 * result + (int) (motionMaxSavedTimestamp ^ (motionMaxSavedTimestamp >>> 32));
        result = 31 * result + (int) (motionWatermark ^ (motionWatermark >>> 32));
        result = 31 * result + (int) (accidentMotionMaxSavedTimestamp
                ^ (accidentMotionMaxSavedTimestamp >>> 32));
        result = 31 * result + (int) (accidentMotionWatermark ^ (accidentMotionWatermark >>> 32));
        result = 31 * result + (int) (recognizedActivityMaxSavedTimestamp
                ^ (recognizedActivityMaxSavedTimestamp >>> 32));
        result = 31 * result + (int) (recognizedActivityWatermark
                ^ (recognizedActivityWatermark >>> 32));
        result = 31 * result + (int) (tripMaxSavedTimestamp ^ (tripMaxSavedTimestamp >>> 32));
        result = 31 * result + (int) (tripWatermark ^ (tripWatermark >>> 32));
        result = 31 * result + (int) (rawGravityWatermark ^ (rawGravityWatermark >>> 32));
        result = 31 * result + (int) (rawGravityMaxSavedTimestamp
                ^ (rawGravityMaxSavedTimestamp >>> 32));
        result = 31 * result + (int) (accidentRawGravityWatermark
                ^ (accidentRawGravityWatermark >>> 32));
        result = 31 * result + (int) (accidentRawGravityMaxSavedTimestamp
                ^ (accidentRawGravityMaxSavedTimestamp >>> 32));
        result = 31 * result + (int) (rawAccelerometerWatermark
                ^ (rawAccelerometerWatermark >>> 32));
        result = 31 * result + (int) (rawAccelerometerMaxSavedTimestamp
                ^ (rawAccelerometerMaxSavedTimestamp >>> 32));
        result = 31 * result + (int) (accidentRawAccelerometerWatermark
                ^ (accidentRawAccelerometerWatermark >>> 32));
        result = 31 * result + (int) (accidentRawAccelerometerMaxSavedTimestamp
                ^ (accidentRawAccelerometerMaxSavedTimestamp >>> 32));
        result = 31 * result + (int) (sdkLogWatermark ^ (sdkLogWatermark >>> 32));
        result = 31 * result + (int) (sdkLogMaxSavedTimestamp ^ (sdkLogMaxSavedTimestamp >>> 32));
        result = 31 * result + (int) (speedBandWatermark ^ (speedBandWatermark >>> 32));
        result = 31 * result + (int) (speedBandMaxSavedTimestamp
                ^ (speedBandMaxSavedTimestamp >>> 32));
        return result;
    }
}
