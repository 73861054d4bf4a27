/*
 * Parcelable holder for the card details, plan type and SKU sent in a card checkout. The Parcel
 * constructor and writeToParcel must handle the eight fields in the same order, because the values
 * are read back by position. Fields start as empty strings, but a null written to the parcel comes
 * back as null.
 */
package com.miritec.inapppurchase;

import android.os.Parcel;
import android.os.Parcelable;

public class CreditCardInfo implements Parcelable
{
    public String billing_name = "";
    public String billing_zip  = "";
    public String card_number  = "";
    public String card_exp_month = "";
    public String card_exp_year = "";
    public String csc = "";
    public String plan_type = "";
    public String sku_id = "";

    /**
     * Leaves every field as ""; CheckoutTask fills all of them except billing_zip and csc.
     */
    public CreditCardInfo() {}

    /**
     * The read order must mirror writeToParcel exactly; a new field must be added at the same
     * position in both methods.
     */
    public CreditCardInfo(Parcel in)
    {
        billing_name = in.readString();
        billing_zip = in.readString();
        card_number = in.readString();
        card_exp_month = in.readString();
        card_exp_year = in.readString();
        csc = in.readString();
        plan_type = in.readString();
        sku_id = in.readString();
    }


    @Override
    public int describeContents()
    {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(billing_name);
        dest.writeString(billing_zip);
        dest.writeString(card_number);
        dest.writeString(card_exp_month);
        dest.writeString(card_exp_year);
        dest.writeString(csc);
        dest.writeString(plan_type);
        dest.writeString(sku_id);
    }

    /**
     * Android looks up this static CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<CreditCardInfo> CREATOR = new Parcelable.Creator<CreditCardInfo>()
    {

        @Override
        public CreditCardInfo createFromParcel(Parcel in)
        {
            return new CreditCardInfo(in);
        }

        @Override
        public CreditCardInfo[] newArray(int size)
        {
            return new CreditCardInfo[size];
        }
    };
}
