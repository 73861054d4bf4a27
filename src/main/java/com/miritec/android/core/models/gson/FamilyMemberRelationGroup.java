/*
 * Classifies a family member by age group and gender, each an enum with an UNKNOWN value.
 * Instances are immutable and come from valueOf or from the shared UNKNOWN/UNKNOWN default. They
 * travel through a Parcel as the two constant names and compare by those two values.
 */
package com.miritec.android.core.models.gson;

import android.os.Parcel;
import android.os.Parcelable;

public final class FamilyMemberRelationGroup implements Parcelable {

    public static enum AgeGroup {
        ADULT,
        CHILD,
        UNKNOWN
    }

    public static enum Gender {
        FEMALE,
        MALE,
        UNKNOWN
    }

    private static final FamilyMemberRelationGroup DEFAULT_INSTANCE =
            new FamilyMemberRelationGroup(AgeGroup.UNKNOWN, Gender.UNKNOWN);

    public static FamilyMemberRelationGroup defaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Returns a new instance on every call, so callers must compare with equals rather than ==.
     * Neither argument is checked for null. writeToParcel and hashCode call methods on both
     * fields, so both values must be non-null.
     */
    public static FamilyMemberRelationGroup valueOf(AgeGroup ageGroup, Gender gender) {
        return new FamilyMemberRelationGroup(ageGroup, gender);
    }

    public final AgeGroup ageGroup;
    public final Gender gender;

    private FamilyMemberRelationGroup(AgeGroup ageGroup, Gender gender) {
        this.ageGroup = ageGroup;
        this.gender = gender;
    }

    /**
     * Reads age group then gender, matching the order of writeToParcel. valueOf throws
     * IllegalArgumentException for any string that is not a constant name.
     */
    private FamilyMemberRelationGroup(Parcel parcel) {
        this.ageGroup = AgeGroup.valueOf(parcel.readString());
        this.gender = Gender.valueOf(parcel.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ageGroup.name());
        dest.writeString(this.gender.name());
    }

    public static final Creator<FamilyMemberRelationGroup> CREATOR =
            new Creator<FamilyMemberRelationGroup>() {
        @Override
        public FamilyMemberRelationGroup createFromParcel(Parcel source) {
            return new FamilyMemberRelationGroup(source);
        }

        @Override
        public FamilyMemberRelationGroup[] newArray(int size) {
            return new FamilyMemberRelationGroup[size];
        }
    };

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FamilyMemberRelationGroup)) {
            return false;
        }
        FamilyMemberRelationGroup otherGroup = (FamilyMemberRelationGroup) other;
        if (otherGroup.ageGroup != this.ageGroup || otherGroup.gender != this.gender) {
            return false;
        }
        return true;
    }

    /**
     * Enum hash codes are identity-based, so this value is stable only within one process.
     */
    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + this.ageGroup.hashCode();
        result = 31 * result + this.gender.hashCode();
        return result;
    }

}
