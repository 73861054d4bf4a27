/*
 * Carries one ad's image, action, type and pixel size between Android components by flattening it
 * into a Parcel and rebuilding it through CREATOR; the write and read sequences must keep the same
 * field order.
 */
package com.miritec.model_store.base.localstore;

import android.os.Parcel;
import android.os.Parcelable;

public class AnswersAd implements Parcelable {
    String image;
    String action;
    String type;
    int width;
    int height;

    public String getImage() {
        return image;
    }

    public String getAction() {
        return action;
    }

    /**
     * Takes height before width, the reverse of the field declarations, so callers must pass them
     * in that order.
     */
    public AnswersAd(String image, String action, String type, int height, int width) {
        this.image = image;
        this.action = action;
        this.type = type;
        this.width = width;
        this.height = height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(image);
        out.writeString(action);
        out.writeString(type);
        out.writeInt(height);
        out.writeInt(width);
    }

    public static final Creator<AnswersAd> CREATOR = new Creator<AnswersAd>() {
        @Override
        public AnswersAd createFromParcel(Parcel parcel) {
            return new AnswersAd(parcel);
        }

        @Override
        public AnswersAd[] newArray(int size) {
            return new AnswersAd[size];
        }
    };

    protected AnswersAd(Parcel in) {
        image = in.readString();
        action = in.readString();
        type = in.readString();
        height = in.readInt();
        width = in.readInt();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
