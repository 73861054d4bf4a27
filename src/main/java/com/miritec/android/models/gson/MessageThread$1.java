/*
 * Rebuilds MessageThread objects from a parcel through the Parcel constructor, and allocates typed
 * arrays for Android's Parcelable machinery.
 */
package com.miritec.android.models.gson;

import android.os.Parcel;
import android.os.Parcelable;

final class MessageThread$1 implements Parcelable.Creator<MessageThread> {

	@Override
	public MessageThread createFromParcel(final Parcel in) {
		return new MessageThread(in);
	}

	@Override
	public MessageThread[] newArray(final int size) {
		return new MessageThread[size];
	}
}
