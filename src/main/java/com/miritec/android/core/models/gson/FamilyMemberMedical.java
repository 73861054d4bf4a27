/*
 * Holds a family member's medical record as five lists: plain-text instructions, plus doctors,
 * conditions, medications and allergies stored as FamilyMemberMedicalDescription entries. Each
 * list is either null, empty or wrapped read-only. The Parcelable methods write the five lists and
 * read them back in the same order. equals and hashCode compare the lists element by element.
 */
package com.miritec.android.core.models.gson;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.List;

public final class FamilyMemberMedical implements Parcelable {

    /**
     * Unlike a parcel-built instance, whose lists may be null, this one has five empty lists, so
     * callers using it can iterate without null checks.
     */
    private static final FamilyMemberMedical DEFAULT_INSTANCE = new FamilyMemberMedical();

    public static FamilyMemberMedical defaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public final List<String> instructions;
    public final List<FamilyMemberMedicalDescription> doctors;
    public final List<FamilyMemberMedicalDescription> medicalConditions;
    public final List<FamilyMemberMedicalDescription> medications;
    public final List<FamilyMemberMedicalDescription> allergies;

    private FamilyMemberMedical() {
        this.instructions = Collections.emptyList();
        this.doctors = Collections.emptyList();
        this.medicalConditions = Collections.emptyList();
        this.medications = Collections.emptyList();
        this.allergies = Collections.emptyList();
    }

    /**
     * readArrayList needs a class loader to rebuild Parcelable elements through their CREATOR. The
     * description class's loader is used for the four description lists. The reads must follow the
     * same order as writeToParcel.
     */
    @SuppressWarnings("all")
    private FamilyMemberMedical(Parcel parcel) {
        ClassLoader cl = String.class.getClassLoader();
        this.instructions = unmodifiableListOrNull(parcel.readArrayList(cl));

        cl = FamilyMemberMedicalDescription.class.getClassLoader();
        this.doctors = unmodifiableListOrNull(parcel.readArrayList(cl));
        this.medicalConditions = unmodifiableListOrNull(parcel.readArrayList(cl));
        this.medications = unmodifiableListOrNull(parcel.readArrayList(cl));
        this.allergies = unmodifiableListOrNull(parcel.readArrayList(cl));
    }

    /**
     * Keeps null as null, so a list written as null does not turn into an empty one. Any other
     * list is wrapped so callers cannot change it.
     */
    private <T> List<T> unmodifiableListOrNull(List<T> list) {
        if (list == null) {
            return null;
        } else {
            return Collections.unmodifiableList(list);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    @SuppressWarnings("all")
    public void writeToParcel(Parcel outParcel, final int flags) {
        outParcel.writeList(this.instructions);
        outParcel.writeList(this.doctors);
        outParcel.writeList(this.medicalConditions);
        outParcel.writeList(this.medications);
        outParcel.writeList(this.allergies);
    }

    public static final Creator<FamilyMemberMedical> CREATOR = new Creator<FamilyMemberMedical>() {
        @Override
        public FamilyMemberMedical createFromParcel(Parcel source) {
            return new FamilyMemberMedical(source);
        }

        @Override
        public FamilyMemberMedical[] newArray(int size) {
            return new FamilyMemberMedical[size];
        }
    };

    /**
     * List.equals checks size and then elements in order, so the same entries in a different order
     * make two records unequal. A null list equals only another null list, never an empty one.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof FamilyMemberMedical)) {
            return false;
        }
        FamilyMemberMedical otherMedical = (FamilyMemberMedical) other;
        if (this.instructions == null ? otherMedical.instructions != null
                : !this.instructions.equals(otherMedical.instructions)) {
            return false;
        }
        if (this.doctors == null ? otherMedical.doctors != null
                : !this.doctors.equals(otherMedical.doctors)) {
            return false;
        }
        if (this.medicalConditions == null ? otherMedical.medicalConditions != null
                : !this.medicalConditions.equals(otherMedical.medicalConditions)) {
            return false;
        }
        if (this.medications == null ? otherMedical.medications != null
                : !this.medications.equals(otherMedical.medications)) {
            return false;
        }
        return this.allergies == null ? otherMedical.allergies == null : this.allergies.equals(otherMedical.allergies);
    }

    /**
     * Hashes the same five lists as equals, with a null list counting as 0. An empty list hashes
     * to 1, so null and empty lists give different results.
     */
    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + (this.instructions == null ? 0 : this.instructions.hashCode());
        result = 31 * result + (this.doctors == null ? 0 : this.doctors.hashCode());
        result = 31 * result + (this.medicalConditions == null ? 0 : this.medicalConditions.hashCode());
        result = 31 * result + (this.medications == null ? 0 : this.medications.hashCode());
        result = 31 * result + (this.allergies == null ? 0 : this.allergies.hashCode());
        return result;
    }

}
