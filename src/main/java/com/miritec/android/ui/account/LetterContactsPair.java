/*
 * A parcelable pair of a letter and the contacts grouped under it. writeToParcel writes the letter
 * and then the typed contact list. The Parcel constructor reads them back in the same order into a
 * new list, using Contact.CREATOR. Unparcelling goes through LetterContactsPairCreator.
 */
package com.miritec.android.ui.account;

import android.os.Parcel;
import android.os.Parcelable;

import com.miritec.android.ui.addmember.Contact;

import java.util.ArrayList;

public class LetterContactsPair implements Parcelable {

    public String letter;
    public ArrayList<Contact> contacts;

    public LetterContactsPair(String letter, ArrayList<Contact> contacts) {
        this.letter = letter;
        this.contacts = contacts;
    }

    /**
     * The read order must match writeToParcel, letter first and contacts second, or the fields
     * come back scrambled.
     */
    public LetterContactsPair(Parcel in) {
        letter = in.readString();
        contacts = new ArrayList<>();
        in.readTypedList(contacts, Contact.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(letter);
        dest.writeTypedList(contacts);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<LetterContactsPair> CREATOR = new LetterContactsPairCreator();
}
