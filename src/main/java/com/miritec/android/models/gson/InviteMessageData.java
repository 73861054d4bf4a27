/*
 * Holds an invite's circle id, link and message text as read from JSON, with getters and a compact
 * debug string.
 */
package com.miritec.android.models.gson;

import com.google.gson.annotations.SerializedName;

public class InviteMessageData {
    /**
     * The circle id is read from the JSON key exactly as spelled here.
     */
    @SerializedName("cirlceId")
    private String mCircleId;
    @SerializedName("url")
    private String mUrl;
    @SerializedName("message")
    private String mMessage;

    public String getCircleId() {
        return mCircleId;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        // Prints fields in braces, separated by commas; null fields appear as null.
        return "{" + mCircleId + ", " + mUrl + ", " + mMessage + "}";
    }
}
