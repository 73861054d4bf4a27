/*
 * Holds one immutable contact entry for a family member: a value, a type string and a channel that
 * is either email or voice. Instances travel as Parcelables, written by writeToParcel and rebuilt
 * through CREATOR by the private Parcel constructor, and they compare by all three fields.
 */
package com.miritec.android.core.models.gson;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public final class FamilyMemberCommunication implements Parcelable {

	public final String value;
	public final String type;
	public final Channel channel;

	// Parcelable implementation
	public static final Parcelable.Creator<FamilyMemberCommunication> CREATOR = new Parcelable.Creator<FamilyMemberCommunication>() {

		@Override
		public FamilyMemberCommunication createFromParcel(Parcel source) {
			return new FamilyMemberCommunication(source);
		}

		@Override
		public FamilyMemberCommunication[] newArray(int size) {
			return new FamilyMemberCommunication[size];
		}

	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.value);
		dest.writeString(this.type);
		// The channel is written by name (or null) and read back with valueOf, so
		// the enum constant names must stay as they are.
		dest.writeString(this.channel == null ? null : this.channel.name());
	}

	/**
	 * Reads the three strings in the order writeToParcel wrote them: value, type, then channel
	 * name. Reordering either side would shift every field.
	 */
	private FamilyMemberCommunication(Parcel in) {
		super();

		this.value = in.readString();
		this.type = in.readString();
		String channelName = in.readString();
		// A null name gives a null channel, and a name that matches no constant makes valueOf
		// throw IllegalArgumentException.
		this.channel = channelName == null ? null : Channel.valueOf(channelName);
	}

	public static enum Channel {
		/**
		 * JSON may spell the channel as "Email" or "EMAIL", and likewise for voice. Gson writes
		 * the first form.
		 */
		@SerializedName(value = "Email", alternate = "EMAIL")
		EMAIL,
		@SerializedName(value = "Voice", alternate = "VOICE")
		VOICE
	}

	@Override
	public boolean equals(Object other) {

		// Use fast comparison if possible
		if (other == this) {
			return true;
		}
		if (!(other instanceof FamilyMemberCommunication)) {
			return false;
		}

		FamilyMemberCommunication that = (FamilyMemberCommunication) other;
		// TextUtils.equals treats two nulls as equal, and hashCode maps a null to 0, so equals and
		// hashCode stay consistent.
		return TextUtils.equals(value, that.value)
				&& TextUtils.equals(type, that.type)
				&& channel == that.channel;

	}

	@Override
	public int hashCode() {
		int result = 17; 
		result = 31 * result + (value == null ? 0 : value.hashCode());  
		result = 31 * result + (type == null ? 0 : type.hashCode());  
		result = 31 * result + (channel != null ? channel.hashCode() : 0);  
		return result;
	}

}
