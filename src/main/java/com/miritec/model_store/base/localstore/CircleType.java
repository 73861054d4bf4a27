/*
 * Circle categories; Gson writes the lowercase name and reads either the lowercase or the
 * uppercase form, while CircleTypeRealm stores the Java constant name.
 */
package com.miritec.model_store.base.localstore;

import com.google.gson.annotations.SerializedName;

public enum CircleType {
    @SerializedName(value = "basic", alternate = "BASIC") BASIC,
    @SerializedName(value = "caregivers", alternate = "CAREGIVERS") CAREGIVERS,
    @SerializedName(value = "extended", alternate = "EXTENDED") EXTENDED,
    @SerializedName(value = "temporary", alternate = "TEMPORARY") TEMPORARY
}
