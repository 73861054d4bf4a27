/*
 * Pairs a letter with its list of Contact entries and makes the pair Parcelable. It writes the
 * letter and then the typed list, and reads them back in the same order.
 */
package com.miritec.android.first_user_experience.account;

import android.os.Parcel;
import android.os.Parcelable;

import com.miritec.android.first_user_experience.Contact;

import java.util.ArrayList;

public class LetterContactsPair implements Parcelable {

    public String letter;
    public ArrayList<Contact> contacts;

    public LetterContactsPair(String letter, ArrayList<Contact> contacts) {
        this.letter = letter;
        this.contacts = contacts;
    }

    @Override
    public int describeContents() {
        // No file descriptors are involved, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(letter);
        out.writeTypedList(contacts);
    }

    public static final Creator<LetterContactsPair> CREATOR = new Creator<LetterContactsPair>() {

        @Override
        public LetterContactsPair createFromParcel(Parcel in) {
            return new LetterContactsPair(in);
        }

        @Override
        public LetterContactsPair[] newArray(int size) {
            return new LetterContactsPair[size];
        }
    };

    public LetterContactsPair(Parcel in) {
        letter = in.readString();
        contacts = new ArrayList<>();
        // The read order must match writeToParcel: the string first, then the list, rebuilt with
        // Contact.CREATOR into a new list.
        in.readTypedList(contacts, Contact.CREATOR);
    }
}
