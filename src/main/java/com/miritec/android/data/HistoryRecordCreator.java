package com.miritec.android.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator of HistoryRecord: reads one from its parcel with the HistoryRecord(Parcel) constructor.
 */
public class HistoryRecordCreator implements Parcelable.Creator<HistoryRecord> {

    @Override
    public HistoryRecord createFromParcel(Parcel in) {
        return new HistoryRecord(in);
    }

    @Override
    public HistoryRecord[] newArray(int size) {
        return new HistoryRecord[size];
    }
}
