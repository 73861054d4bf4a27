/*
 * Circle kinds that Gson writes as lowercase names and also accepts in uppercase when reading
 * JSON.
 */
package com.miritec.android.core.models.gson;

import com.google.gson.annotations.SerializedName;

public enum CircleType {
	@SerializedName(value="basic", alternate="BASIC") BASIC,
	@SerializedName(value="caregivers", alternate="CAREGIVERS") CAREGIVERS,
	@SerializedName(value="extended", alternate="EXTENDED") EXTENDED,
	@SerializedName(value="temporary", alternate="TEMPORARY") TEMPORARY;
}
