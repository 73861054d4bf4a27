/*
 * Wraps one string under the "sdkData" key, which defaults to empty. TripSummary nests it as
 * metadata.
 */
package com.selrator.coreEngine.model2;

import com.google.gson.annotations.SerializedName;

public class SdkData {
    @SerializedName("sdkData")
    private String sdkData = "";

    public String getSdkData() {
        return sdkData;
    }

    public void setSdkData(String sdkData) {
        this.sdkData = sdkData;
    }
}
