/*
 * Builds each info object with the no-argument constructor and fills its fields straight from the
 * parcel, one read per field.
 */
package com.miritec.android.partner;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads a UserInfoFromPartner back in the order writeToParcel writes it.
 */
class UserInfoFromPartnerCreator implements Parcelable.Creator<YahooJapanManager.UserInfoFromPartner>
{
    @Override
    public YahooJapanManager.UserInfoFromPartner createFromParcel( Parcel in )
    {
        YahooJapanManager.UserInfoFromPartner info = new YahooJapanManager.UserInfoFromPartner();
        // Reads must keep the exact type and order of the writes; one moved or missing read shifts
        // every later value into the wrong field.
        info.email = in.readString();
        info.displayName = in.readString();
        info.alternateName = in.readString();
        info.extraInfo = in.readString();
        // The only int.
        info.partnerCode = in.readInt();
        info.userId = in.readString();
        info.idToken = in.readString();
        info.nonceKey = in.readString();
        info.partnerId = in.readString();
        return info;
    }

    @Override
    public YahooJapanManager.UserInfoFromPartner[] newArray( int size )
    {
        return new YahooJapanManager.UserInfoFromPartner[size];
    }
}
