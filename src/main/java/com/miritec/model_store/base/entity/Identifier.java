/*
 * Wraps one value of any type as a parcelable identifier whose text is the value's own toString.
 * Parceling writes the value's class and then the value, and CREATOR rebuilds instances through
 * the Parcel constructor, which reads them in that order. A null value throws NullPointerException
 * in toString and writeToParcel.
 */
package com.miritec.model_store.base.entity;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;

@Data
public class Identifier<IdType> implements Parcelable {
    private final IdType value;

    public Identifier(IdType id) {
        this.value = id;
    }

    @Override
    public String toString() {
        return value.toString();
    }

    protected Identifier(Parcel in) {
        value = (IdType) in.readValue(((Class) in.readSerializable()).getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(value.getClass());
        dest.writeValue(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Identifier> CREATOR = new Creator<Identifier>() {
        @Override
        public Identifier createFromParcel(Parcel in) {
            return new Identifier(in);
        }

        @Override
        public Identifier[] newArray(int size) {
            return new Identifier[size];
        }
    };
}
