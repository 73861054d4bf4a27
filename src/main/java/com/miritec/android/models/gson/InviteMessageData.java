package com.miritec.android.models.gson;

import com.miritec.json.annotations.SerializedKey;

public class InviteMessageData {
    /**
     * The key is matched exactly as spelled, "cirlceId". If it differs from the payload key, the
     * circle ID stays null.
     */
    @SerializedKey("cirlceId")
    private String mCircleId;
    @SerializedKey("url")
    private String mUrl;
    @SerializedKey("message")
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
