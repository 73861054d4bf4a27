/*
 * Wraps a TripUpload so that Gson nests it under the "tripSummaryUpload" key of the serialized
 * object.
 */
package com.selrator.coreEngine.model2;

import com.selrator.coreEngine.upload.TripUpload;
import com.google.gson.annotations.SerializedName;

public class TripUploadRequest {
    @SerializedName("tripSummaryUpload")
    private TripUpload tripSummaryUpload;

    public TripUploadRequest(TripUpload tripUpload) {
        tripSummaryUpload = tripUpload;
    }

}
