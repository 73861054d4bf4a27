/*
 * Holds an invite's circle id, URL and message, which Gson fills from the JSON keys named in the
 * annotations; toString renders them as "{id, url, message}".
 */
package com.miritec.android.core.models.gson;

import com.google.gson.annotations.SerializedName;

public class InviteMessageData {
    /**
     * The JSON key is matched exactly as spelled here.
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
        return "{" + mCircleId + ", " + mUrl + ", " + mMessage + "}";
    }
}
