/*
 * Holds ten optional text fields describing a billboard (headline, body, link, action and so on)
 * and moves them across Android parcels. writeToParcel and the Parcel constructor must handle the
 * fields in exactly the same order, since parcel values are read back by position.
 */
package com.miritec.android.data;

import android.os.Parcel;
import android.os.Parcelable;

public class BillboardDescription implements Parcelable {

    private String headline;
    private String subheadline;
    private String imageUrl;
    private String body;
    private String linkUrl;
    private String linkText;
    private String footer;
    private String caption;
    private String action;
    private String actionUrl;

    public BillboardDescription() {
    }

    /**
     * Reads in the order writeToParcel writes; adding a field means adding it at the same position
     * in both.
     */
    public BillboardDescription(Parcel in) {
        headline = in.readString();
        subheadline = in.readString();
        imageUrl = in.readString();
        body = in.readString();
        linkUrl = in.readString();
        linkText = in.readString();
        footer = in.readString();
        caption = in.readString();
        action = in.readString();
        actionUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(headline);
        dest.writeString(subheadline);
        dest.writeString(imageUrl);
        dest.writeString(body);
        dest.writeString(linkUrl);
        dest.writeString(linkText);
        dest.writeString(footer);
        dest.writeString(caption);
        dest.writeString(action);
        dest.writeString(actionUrl);
    }

    /**
     * Android looks up this static field by name to rebuild instances from a parcel.
     */
    public static final Parcelable.Creator<BillboardDescription> CREATOR = new BillboardDescriptionCreator();
}
