/*
 * Identifies a place within a circle by pairing the inherited id value with a circle id. toString
 * writes the pair as "id:circleId" and parse reads that form back, so the string can serve as a
 * map key and be turned back into an id. Parcelling writes the base fields first and circleId
 * after, and the Parcel constructor reads them in that same order.
 */
package com.miritec.model_store.places;

import android.os.Parcel;
import android.os.Parcelable;

import com.miritec.model_store.base.entity.Identifier;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
public class CompoundCircleId extends Identifier<String> implements Parcelable {
    private String circleId;

    public CompoundCircleId(String id, String circleId) {
        super(id);

        this.circleId = circleId;
    }

    @Override
    public String toString() {
        return getValue() + ":" + circleId;
    }

    /**
     * Splits on ":" and keeps the first two tokens: "p1:c1" gives p1 and c1, "p1" gives p1 and an
     * empty circle id, null gives two empty strings, and "a:b:c" drops c.
     */
    public static CompoundCircleId parse(String compound) {
        String id = "";
        String circleId = "";

        if (compound != null) {
            String[] tokens = compound.split(":");

            id = tokens.length > 0 ? tokens[0] : "";
            circleId = tokens.length > 1 ? tokens[1] : "";
        }

        return new CompoundCircleId(id, circleId);
    }

    protected CompoundCircleId(Parcel in) {
        super(in);

        circleId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(circleId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<com.miritec.model_store.places.CompoundCircleId> CREATOR = new Parcelable.Creator<CompoundCircleId>() {
        @Override
        public com.miritec.model_store.places.CompoundCircleId createFromParcel(Parcel in) {
            return new com.miritec.model_store.places.CompoundCircleId(in);
        }

        @Override
        public com.miritec.model_store.places.CompoundCircleId[] newArray(int size) {
            return new com.miritec.model_store.places.CompoundCircleId[size];
        }
    };
}
