/*
 * Pairs a label with a description as one immutable entry in the medical lists. It can be written
 * to and rebuilt from a Parcel. Two entries are equal when both strings match, with two nulls
 * counting as a match.
 */
package com.miritec.android.core.models.gson;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public final class FamilyMemberMedicalDescription implements Parcelable {

    public final String label;
    public final String description;

    /**
     * The only constructor in the class. It reads label then description, the order writeToParcel
     * writes them.
     */
    @SuppressWarnings("unused")
    private FamilyMemberMedicalDescription(Parcel parcel) {
        this.label = parcel.readString();
        this.description = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    @SuppressWarnings("unused")
    public void writeToParcel(Parcel outParcel, final int flags) {
        outParcel.writeString(this.label);
        outParcel.writeString(this.description);
    }

    public static final Creator<FamilyMemberMedicalDescription> CREATOR =
            new Creator<FamilyMemberMedicalDescription>() {
        @Override
        public FamilyMemberMedicalDescription createFromParcel(Parcel source) {
            return new FamilyMemberMedicalDescription(source);
        }

        @Override
        public FamilyMemberMedicalDescription[] newArray(int size) {
            return new FamilyMemberMedicalDescription[size];
        }
    };

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof FamilyMemberMedicalDescription)) {
            return false;
        }
        FamilyMemberMedicalDescription otherDesc = (FamilyMemberMedicalDescription) other;
        if (!TextUtils.equals(this.label, otherDesc.label)) {
            return false;
        }
        return TextUtils.equals(this.description, otherDesc.description);
    }

    /**
     * Null strings hash as 0, so an entry with both fields null hashes to 31 * (31 * 17 + 0) + 0 =
     * 16337.
     */
    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + (this.label == null ? 0 : this.label.hashCode());
        result = 31 * result + (this.description == null ? 0 : this.description.hashCode());
        return result;
    }

}
