/*
 * Holds an immutable set of flags and one timestamp that describe a family member's device and
 * sharing options, read from JSON under the names in the SerializedName annotations. New values
 * are made through Builder, either fresh from its defaults or copied with from() and then adjusted
 * by the setters. build() passes the builder to the private constructor. Instances travel as
 * Parcelables and compare field by field.
 */
package com.miritec.android.core.models.gson;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.miritec.android.shared.utils.Hashes;

public final class FamilyMemberFeatures implements Parcelable {

	@SerializedName("device")
	public final boolean device;
	@SerializedName("smartphone")
	public final boolean smartphone;
	@SerializedName("nonSmartphoneLocating")
	public final boolean nonSmartphoneLocating;
	@SerializedName("shareLocation")
	public final boolean shareLocation;
	@SerializedName("shareOffTimestamp")
	public final long shareOffTimestamp;
	@SerializedName("pendingInvite")
	public final boolean pendingInvite;
	@SerializedName("mapDisplay")
	public final boolean mapDisplay;

	/**
	 * Built once from the Builder defaults: device, smartphone, shareLocation and mapDisplay are
	 * true, the other flags are false, and shareOffTimestamp is -1. Every field is final, so all
	 * callers share one object that cannot change.
	 */
	private static final FamilyMemberFeatures DEFAULT_INSTANCE = new Builder().build();

	/**
	 * @return A singleton instance with default values. Do not modify values
	 *         containing in this instance, otherwise instances across entire
	 *         application will have changed default values, which might cause
	 *         inconsistency.
	 */
	public static FamilyMemberFeatures defaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Parcel properties from this object to the sent Parcel
	 * 
	 * @param out parcel to write to
	 * @param flags
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Booleans are written as the ints 1 or 0 and the timestamp as a long. The Parcel
		// constructor reads them back in exactly this order, so a new field must be added at the
		// same position on both sides.
		out.writeInt(this.device ? 1 : 0);
		out.writeInt(this.smartphone ? 1 : 0);
		out.writeInt(this.nonSmartphoneLocating ? 1 : 0);
		out.writeInt(this.shareLocation ? 1 : 0);
		out.writeLong(this.shareOffTimestamp);
		out.writeInt(this.pendingInvite ? 1 : 0);
		out.writeInt(this.mapDisplay ? 1 : 0);
	}

	public static final Parcelable.Creator<FamilyMemberFeatures> CREATOR = new Parcelable.Creator<FamilyMemberFeatures>() {
		@Override
		public FamilyMemberFeatures createFromParcel(Parcel in) {
			return new FamilyMemberFeatures(in);
		}

		@Override
		public FamilyMemberFeatures[] newArray(int size) {
			return new FamilyMemberFeatures[size];
		}
	};

	private FamilyMemberFeatures(Builder builder) {
		this.device = builder.device;
		this.smartphone = builder.smartphone;
		this.nonSmartphoneLocating = builder.nonSmartphoneLocating;
		this.shareLocation = builder.shareLocation;
		this.shareOffTimestamp = builder.shareOffTimestamp;
		this.pendingInvite = builder.pendingInvite;
		this.mapDisplay = builder.mapDisplay;
	}

	private FamilyMemberFeatures(Parcel in) {
		// Any positive int reads as true, so the 1 written for true round-trips. The read order
		// matches writeToParcel.
		this.device = in.readInt() > 0;
		this.smartphone = in.readInt() > 0;
		this.nonSmartphoneLocating = in.readInt() > 0;
		this.shareLocation = in.readInt() > 0;
		this.shareOffTimestamp = in.readLong();
		this.pendingInvite = in.readInt() > 0;
		this.mapDisplay = in.readInt() > 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Mutable staging copy of every field. Each setter returns the builder, so calls can be
	 * chained before build().
	 */
	public static class Builder {
		private boolean device;
		private boolean smartphone;
		private boolean nonSmartphoneLocating;
		private boolean shareLocation;
		private long shareOffTimestamp;
		private boolean pendingInvite;
		private boolean mapDisplay;

		/**
		 * A fresh builder yields the same values as defaultInstance(), because DEFAULT_INSTANCE is
		 * built from one.
		 */
		public Builder() {
			this.device = true;
			this.smartphone = true;
			this.nonSmartphoneLocating = false;
			this.shareLocation = true;
			this.shareOffTimestamp = -1;
			this.pendingInvite = false;
			this.mapDisplay = true;
		}

		/**
		 * A null argument leaves the current values untouched, so new Builder().from(null).build()
		 * equals the default instance.
		 */
		public Builder from(FamilyMemberFeatures features) {
			if (features != null) {
				this.device = features.device;
				this.smartphone = features.smartphone;
				this.nonSmartphoneLocating = features.nonSmartphoneLocating;
				this.shareLocation = features.shareLocation;
				this.shareOffTimestamp = features.shareOffTimestamp;
				this.pendingInvite = features.pendingInvite;
				this.mapDisplay = features.mapDisplay;
			}
			return this;
		}

		public Builder setDevice(boolean device) {
			this.device = device;
			return this;
		}

		public Builder setSmartphone(boolean smartphone) {
			this.smartphone = smartphone;
			return this;
		}

		public Builder setNonSmartphoneLocating(boolean nonSmartphoneLocating) {
			this.nonSmartphoneLocating = nonSmartphoneLocating;
			return this;
		}

		public Builder setShareLocation(boolean shareLocation) {
			this.shareLocation = shareLocation;
			return this;
		}

		public Builder setShareOffTimestamp(long shareOffTimestamp) {
			this.shareOffTimestamp = shareOffTimestamp;
			return this;
		}

		public Builder setPendingInvite(boolean pendingInvite) {
			this.pendingInvite = pendingInvite;
			return this;
		}

		public Builder setMapDisplay(boolean mapDisplay) {
			this.mapDisplay = mapDisplay;
			return this;
		}

		/**
		 * Build an instance.
		 * 
		 * @return An instance.
		 */
		public FamilyMemberFeatures build() {
			// Each call creates a new instance from the builder's current values, so one builder
			// can produce several objects.
			return new FamilyMemberFeatures(this);
		}
	}

	@Override
	public boolean equals(Object other) {

		// Use fast comparison if possible
		if (other == this) {
			return true;
		}
		if (!(other instanceof FamilyMemberFeatures)) {
			return false;
		}

		FamilyMemberFeatures that = (FamilyMemberFeatures) other;
		// Compares all seven fields, the same ones hashCode mixes, so objects that are equal
		// always hash alike.
		return this.device == that.device
				&& this.smartphone == that.smartphone
				&& this.nonSmartphoneLocating == that.nonSmartphoneLocating
				&& this.shareLocation == that.shareLocation
				&& this.shareOffTimestamp == that.shareOffTimestamp
				&& this.pendingInvite == that.pendingInvite
				&& this.mapDisplay == that.mapDisplay;

	}

	@Override
	public int hashCode() {
		// Each step multiplies by 31 and adds the next field's int, with booleans counted as 1 or
		// 0. The long timestamp is first turned into an int by Hashes.hashLong.
		int result = 17; 
		result = 31 * result + (device ? 1 : 0);  
		result = 31 * result + (smartphone ? 1 : 0);  
		result = 31 * result + (nonSmartphoneLocating ? 1 : 0);  
		result = 31 * result + (shareLocation ? 1 : 0);  
		result = 31 * result + Hashes.hashLong(shareOffTimestamp);
		result = 31 * result + (pendingInvite ? 1 : 0);  
		result = 31 * result + (mapDisplay ? 1 : 0);  
		return result;
	}

	/**
	 * Returns an empty string for null. Otherwise it returns every field as name:value pairs, each
	 * with a leading space, so the result can be appended directly after other text, as
	 * FamilyMember.toString does.
	 */
	public static String toString(FamilyMemberFeatures features){

		StringBuilder sb = new StringBuilder();
			
		if (features != null) {
			sb.append(" device:") .append(features.device)
			.append(" smartphone:") .append(features.smartphone) 
			.append(" nonSmartphoneLocating:") .append(features.nonSmartphoneLocating) 
			.append(" shareLocation:") .append(features.shareLocation) 
			.append(" shareOffTimestamp:") .append(features.shareOffTimestamp)
			.append(" pendingInvite:") .append(features.pendingInvite) 
			.append(" mapDisplay:") .append(features.mapDisplay); 
		}
			
		return sb.toString();

	}

}
