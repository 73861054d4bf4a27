package com.miritec.android.communication.http.requests;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator of CheckoutPremium.ShippingAddress: reads one from its parcel with the CheckoutPremium.ShippingAddress(Parcel) constructor.
 */
public class ShippingAddressCreator implements Parcelable.Creator<CheckoutPremium.ShippingAddress> {

    @Override
    public CheckoutPremium.ShippingAddress createFromParcel(Parcel in) {
        return new CheckoutPremium.ShippingAddress(in);
    }

    @Override
    public CheckoutPremium.ShippingAddress[] newArray(int size) {
        return new CheckoutPremium.ShippingAddress[size];
    }
}
