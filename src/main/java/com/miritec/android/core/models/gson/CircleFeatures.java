/*
 * Immutable value holding a circle's premium flag, monthly and yearly prices, owner id, SKU id and
 * SKU tier, which can be sent through an Android Parcel and compared by value. Instances come only
 * from the nested Builder, whose initializer supplies the defaults, or from a Parcel. Builder.from
 * copies an existing instance so a caller can change one field and build a new object. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, so the two must change
 * together. equals and hashCode cover the same six fields.
 */
package com.miritec.android.core.models.gson;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.miritec.android.shared.utils.Hashes;

public final class CircleFeatures implements Parcelable {
	/**
	 * Shared instance built from the Builder defaults: not premium, prices 4.99 and 49.99, and all
	 * three strings null.
	 */
	private static final CircleFeatures DEFAULT_INSTANCE = new Builder().build();

	public final boolean premium;
	public final double priceMonth;
	public final double priceYear;
	public final String ownerId;
	public final String skuId;
	public final String skuTier;

	public static CircleFeatures defaultInstance() {
		return DEFAULT_INSTANCE;
	}

	private CircleFeatures(Builder builder) {
		this.premium = builder.premium;
		this.priceMonth = builder.priceMonth;
		this.priceYear = builder.priceYear;
		this.ownerId = builder.ownerId;
		this.skuId = builder.skuId;
		this.skuTier = builder.skuTier;
	}

	private CircleFeatures(Parcel in) {
		// The boolean travels as an int, and any positive value reads as true, matching the 1 or 0
		// written by writeToParcel.
		this.premium = in.readInt() > 0;
		this.priceMonth = in.readDouble();
		this.priceYear = in.readDouble();
		this.ownerId = in.readString();
		this.skuId = in.readString();
		this.skuTier = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(premium ? 1 : 0);
		dest.writeDouble(priceMonth);
		dest.writeDouble(priceYear);
		dest.writeString(ownerId);
		dest.writeString(skuId);
		dest.writeString(skuTier);
	}

	public static final Parcelable.Creator<CircleFeatures> CREATOR = new Parcelable.Creator<CircleFeatures>() {
		public CircleFeatures createFromParcel(Parcel in) {
			return new CircleFeatures(in);
		}

		public CircleFeatures[] newArray(int size) {
			return new CircleFeatures[size];
		}
	};

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}

		if (!(o instanceof CircleFeatures)) {
			return false;
		}

		final CircleFeatures oEntry = (CircleFeatures) o;

		// Double.compare is used instead of == so two NaN prices count as equal while 0.0 and -0.0
		// do not; TextUtils.equals treats two null strings as equal.
		return this.premium == oEntry.premium && Double.compare(this.priceMonth, oEntry.priceMonth) == 0
				&& Double.compare(this.priceYear, oEntry.priceYear) == 0 && TextUtils.equals(this.ownerId, oEntry.ownerId)
				&& TextUtils.equals(this.skuId, oEntry.skuId) && TextUtils.equals(this.skuTier, oEntry.skuTier);
	}

	@Override
	public int hashCode() {
		int result = 17;

		result = 31 * result + (this.premium ? 1 : 0);
		result = 31 * result + Hashes.hashDouble(this.priceMonth);
		result = 31 * result + Hashes.hashDouble(this.priceYear);
		// A null string hashes as 0, matching equals, where two nulls are equal.
		result = 31 * result + (this.ownerId == null ? 0 : this.ownerId.hashCode());
		result = 31 * result + (this.skuId == null ? 0 : this.skuId.hashCode());
		result = 31 * result + (this.skuTier == null ? 0 : this.skuTier.hashCode());

		return result;
	}

	public static class Builder {
		private boolean premium;
		private double priceMonth;
		private double priceYear;
		private String ownerId;
		private String skuId;
		private String skuTier;

		{
			// The instance initializer runs before every Builder constructor, so each new Builder
			// starts from these defaults, and build() on an untouched Builder equals
			// defaultInstance().
			premium = false;
			priceMonth = 4.99;
			priceYear = 49.99;
			ownerId = null;
			skuId = null;
			skuTier = null;
		}

		public Builder() {
		}

		/**
		 * Overwrites all six fields with obj's values, discarding anything set earlier; obj must
		 * not be null.
		 */
		public Builder from(CircleFeatures obj) {
			premium = obj.premium;
			priceMonth = obj.priceMonth;
			priceYear = obj.priceYear;
			ownerId = obj.ownerId;
			skuId = obj.skuId;
			skuTier = obj.skuTier;
			return this;
		}

		public Builder setPremium(boolean premium) {
			this.premium = premium;
			return this;
		}

		public Builder setPriceMonth(double priceMonth) {
			this.priceMonth = priceMonth;
			return this;
		}

		public Builder setPriceYear(double priceYear) {
			this.priceYear = priceYear;
			return this;
		}

		public Builder setOwnerId(String ownerId) {
			this.ownerId = ownerId;
			return this;
		}

		public Builder setSkuId(String skuId) {
			this.skuId = skuId;
			return this;
		}

		public Builder setSkuTier(String skuTier) {
			this.skuTier = skuTier;
			return this;
		}

		public CircleFeatures build() {
			return new CircleFeatures(this);
		}
	}
}
