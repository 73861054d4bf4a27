/*
 * Gson model for a preferences payload with four integer fields read from JSON keys of the same
 * names, each exposed through a Lombok getter.
 */
package com.miritec.model_store.base.localstore;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.ToString;

@ToString
public class PreferencesResponse {
    @SerializedName("email")
    @Getter
    int email;

    @SerializedName("sms")
    @Getter
    int sms;

    @SerializedName("push")
    @Getter
    int push;

    @SerializedName("shareLocation")
    @Getter
    int shareLocation;
}
