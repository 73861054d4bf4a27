/*
 * Holds one contact's lookup key, numeric id, first and last name, and lists of emails and phones,
 * and lets the object travel between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor must list the fields in the same order. CREATOR rebuilds each instance
 * through that constructor.
 */
package com.miritec.android.first_user_experience;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class Contact implements Parcelable
{
	private String mLookupKey = null;
	private long mId = 0;
	private String mFirstName = null;
	private String mLastName = null;
	private final List<String> mEmails;
	private final List<String> mPhones;

	public Contact()
	{
		mEmails = new ArrayList<String>();
		mPhones = new ArrayList<String>();
	}

	/**
	 * Trims a non-null first name and turns a null or empty last name into "". The email and phone
	 * entries are copied into new lists, so later changes to the caller's lists don't reach this
	 * contact. mId keeps its default of 0.
	 */
	public Contact(String firstName, String lastName, String lookupKey, List<String> emails, List<String> phones)
	{
		if (firstName != null)
		{
			firstName = firstName.trim();
		}
		mFirstName = firstName;
		mLastName = !TextUtils.isEmpty(lastName) ? lastName : "";
		mLookupKey = lookupKey;
		mEmails = new ArrayList<String>();
		if (emails != null)
		{
			for (String email : emails)
			{
				mEmails.add(email);
			}
		}
		mPhones = new ArrayList<String>();
		if (phones != null)
		{
			for (String phone : phones)
			{
				mPhones.add(phone);
			}
		}
	}

	/**
	 * Reads lookup key, id, first name, last name, emails, then phones, exactly as writeToParcel
	 * writes them. Reordering either side would put values into the wrong fields.
	 */
	public Contact(Parcel source)
	{
		mLookupKey = source.readString();
		mId = source.readLong();
		mFirstName = source.readString();
		mLastName = source.readString();
		mEmails = new ArrayList<String>();
		source.readStringList(mEmails);
		mPhones = new ArrayList<String>();
		source.readStringList(mPhones);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(mLookupKey);
		dest.writeLong(mId);
		dest.writeString(mFirstName);
		dest.writeString(mLastName);
		dest.writeStringList(mEmails);
		dest.writeStringList(mPhones);
	}

	public String getFirstName()
	{
		return mFirstName;
	}
	
	public String getLastName()
	{
		return mLastName;
	}
	
	public String getLookupKey()
	{
		return mLookupKey;
	}
	
	/**
	 * Returns the internal list itself, so a caller that changes it changes this contact.
	 */
	public List<String> getEmails()
	{
		return mEmails;
	}

	public List<String> getPhones()
	{
		return mPhones;
	}
	
	/**
	 * A null part counts as empty and the joined result is trimmed. For example, "Ann" with last
	 * name null gives "Ann " and then "Ann"; with both null the result is "".
	 */
	public String getFullName()
	{
		return ((getFirstName() != null ? getFirstName() : "") + " " + (getLastName() != null ? getLastName() : "")).trim();
	}
	
	public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
		@Override
		public Contact createFromParcel(Parcel source)
		{
			return new Contact(source);
		}

		@Override
		public Contact[] newArray(int size)
		{
			return new Contact[size];
		}
	};

	@Override
	public String toString()
	{
		return "Contact [mLookupKey=" + mLookupKey + ", id=" + mId + ", mFirstName=" + mFirstName
				+ ", mLastName=" + mLastName + ", mEmails=" + mEmails + ", mPhones=" + mPhones + "]";
	}


}
