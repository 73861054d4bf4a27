/*
 * Holds one address-book contact: its names, lookup key, id, and lists of emails and phone
 * numbers. It can travel between components as a Parcelable. Two constructors build it from names
 * and lists, and only one of them rejects a contact without a first name or lookup key. The Parcel
 * constructor and writeToParcel handle the fields in one fixed order.
 */
package com.miritec.android.ui.addmember;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class Contact implements Parcelable {
    /**
     * This is a non-static inner exception, so creating one needs an enclosing Contact instance.
     */
    public class ContactException extends Exception {
    }

    private String mLookupKey;
    private long mId;

    private String mFirstName;
    private String mLastName;
    private final List<String> mEmails;
    private final List<String> mPhones;

    public Contact() {
        this.mEmails = new ArrayList<String>();
        this.mPhones = new ArrayList<String>();
    }

    /**
     * The first name is trimmed before the check, so a blank name fails just like null or empty. A
     * missing last name is stored as an empty string, and the email and phone lists start empty.
     */
    public Contact(String firstName, String lastName, String lookupKey) throws ContactException {
        if (firstName != null)
            firstName = firstName.trim();
        if (TextUtils.isEmpty(firstName) || TextUtils.isEmpty(lookupKey)) {
            throw new ContactException();
        }
        this.mFirstName = firstName;
        mLastName = TextUtils.isEmpty(lastName) ? "" : lastName;

        this.mLookupKey = lookupKey;
        this.mEmails = new ArrayList<String>();
        this.mPhones = new ArrayList<String>();
    }

    /**
     * Does no validation. The given lists are copied item by item, so later changes to them do not
     * reach this contact, and null lists give empty ones.
     */
    public Contact(String firstName, String lastName, String lookupKey, List<String> emails, List<String> phones) {
        if (firstName != null)
            firstName = firstName.trim();
        this.mFirstName = firstName;
        mLastName = TextUtils.isEmpty(lastName) ? "" : lastName;

        this.mLookupKey = lookupKey;
        this.mEmails = new ArrayList<String>();
        if (emails != null) {
            for (String email : emails) {
                this.mEmails.add(email);
            }
        }
        this.mPhones = new ArrayList<String>();
        if (phones != null) {
            for (String phone : phones) {
                this.mPhones.add(phone);
            }
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: lookup key, id, first name,
     * last name, emails, phones. Changing one side alone misreads every later field.
     */
    public Contact(Parcel in) {
        mLookupKey = in.readString();
        mId = in.readLong();
        mFirstName = in.readString();
        mLastName = in.readString();
        mEmails = new ArrayList<String>();
        in.readStringList(mEmails);
        mPhones = new ArrayList<String>();
        in.readStringList(mPhones);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mLookupKey);
        out.writeLong(mId);
        out.writeString(mFirstName);
        out.writeString(mLastName);
        out.writeStringList(mEmails);
        out.writeStringList(mPhones);
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getLookupKey() {
        return mLookupKey;
    }

    /**
     * Returns the internal list itself, so a caller that adds to it changes this contact.
     */
    public List<String> getEmails() {
        return mEmails;
    }

    public List<String> getPhones() {
        return mPhones;
    }

    /**
     * Nulls become empty strings and the joining space is trimmed: first "Ann" with an empty last
     * name gives "Ann", and a null first name with last "Lee" gives "Lee".
     */
    public String getFullName() {
        StringBuffer sb = new StringBuffer();
        sb.append(getFirstName() != null ? getFirstName() : "").append(" ").append(getLastName() != null ? getLastName() : "");
        return sb.toString().trim();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "Contact [mLookupKey=" + mLookupKey + ", id=" + mId + ", mFirstName=" + mFirstName + ", mLastName="
                + mLastName + ", mEmails=" + mEmails + ", mPhones=" + mPhones + "]";
    }

    public static final Parcelable.Creator<Contact> CREATOR = new ContactCreator();
}
