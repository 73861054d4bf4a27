/*
 * A gravity reading built either from an Android SensorEvent or from a Parcel, with all axis
 * handling inherited from MultiAxisSensorEventData.
 */
package com.miritec.android.sensorframework.gravity;

import android.hardware.SensorEvent;
import android.os.Parcel;
import android.os.Parcelable;

import com.miritec.android.sensorframework.MultiAxisSensorEventData;

public class GravityEventData extends MultiAxisSensorEventData {
    /**
     * CREATOR lets Android rebuild instances from a Parcel. Its helper methods route to the
     * package-private Parcel constructor and to a typed array.
     */
    public static final Parcelable.Creator<GravityEventData> CREATOR =

            new Parcelable.Creator<GravityEventData>(){

                @Override
                public GravityEventData createFromParcel(Parcel source) {
                    return createEvent(source);
                }

                @Override
                public GravityEventData[] newArray(int size) {
                    return createEventArray(size);
                }

                public GravityEventData createEvent(Parcel source){
                    return new GravityEventData(source);
                }

                public GravityEventData[] createEventArray(int size){
                    return new GravityEventData[size];
                }

            };

    public GravityEventData(SensorEvent event) {
        super(event);
    }

    /**
     * Package-private, so only CREATOR and code in the same package can unparcel events.
     */
    GravityEventData(Parcel source){
        super(source);
    }
}
