/*
 * Carries the card and plan details entered at checkout between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor handle the same eight strings in the same
 * order. A change to one must be made to the other, or every later field shifts by one. Fields
 * start as empty strings, but a field that was null when written comes back null.
 */
package com.miritec.android.premium;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("NullableProblems")
public class CheckoutPremiumInfo implements Parcelable {

    /**
     * Used when the fields are filled in one by one, for example from a form.
     */
    public CheckoutPremiumInfo() {
    }

    public String billing_name = "";
    public String billing_zip = "";
    public String card_number = "";
    public String card_exp_month = "";
    public String card_exp_year = "";
    public String csc = "";
    public String plan_type = "";
    public String sku_id = "";

    /**
     * Required by Parcelable so the framework can rebuild instances and arrays from a Parcel.
     */
    public static final Creator<CheckoutPremiumInfo> CREATOR =
            new Creator<CheckoutPremiumInfo>() {
                public CheckoutPremiumInfo createFromParcel(Parcel in) {
                    return new CheckoutPremiumInfo(in);
                }

                public CheckoutPremiumInfo[] newArray(int size) {
                    return new CheckoutPremiumInfo[size];
                }
            };

    /**
     * The read order must match the write order in writeToParcel.
     */
    public CheckoutPremiumInfo(Parcel in) {
        billing_name = in.readString();
        billing_zip = in.readString();
        card_number = in.readString();
        card_exp_month = in.readString();
        card_exp_year = in.readString();

        csc = in.readString();
        plan_type = in.readString();
        sku_id = in.readString();
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(billing_name);
        dest.writeString(billing_zip);
        dest.writeString(card_number);
        dest.writeString(card_exp_month);
        dest.writeString(card_exp_year);
        dest.writeString(csc);
        dest.writeString(plan_type);
        dest.writeString(sku_id);
    }


}
