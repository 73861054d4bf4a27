/*
 * Gson target for four integer preferences read from the email, push, shareLocation and sms keys;
 * a key absent from the JSON leaves its field at 0.
 */
package com.miritec.android.core.models.gson;

import com.google.gson.annotations.SerializedName;

public class PreferencesResponse {
    @SerializedName("email")
    int email;
    @SerializedName("push")
    int push;
    @SerializedName("shareLocation")
    int shareLocation;
    @SerializedName("sms")
    int sms;

    public int getEmail() {
        return email;
    }

    public int getSms() {
        return sms;
    }

    public int getPush() {
        return push;
    }

    public int getShareLocation() {
        return shareLocation;
    }
}
