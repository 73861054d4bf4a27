/*
 * Request body for a check-in reaction, serialized by Gson under the snake_case keys given in the
 * annotations; the constructor validates the required fields before storing them.
 */
package com.miritec.android.core.models.gson;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CheckinReactionRequest {

    @SerializedName("user_id") public final String userId;
    /**
     * Sent under the JSON key account_id even though the field is called circleId.
     */
    @SerializedName("account_id") public final String circleId;
    @SerializedName("type") public final String type;
    @SerializedName("name") public final String name;
    @SerializedName("source") public final String source;
    @SerializedName("source_id") public final String sourceId;
    @SerializedName("receiverIds") public final ArrayList<String> receiverIds;

    public CheckinReactionRequest(String userId, String circleId,
            String type, String name, String source, String sourceId,
            ArrayList<String> receiverIds) {

        // TextUtils.isEmpty rejects both null and an empty string with IllegalArgumentException;
        // type, source, sourceId and receiverIds are not checked and may be null.
        if (TextUtils.isEmpty(userId)) {
            throw new IllegalArgumentException("userId cannot be null");
        }

        if (TextUtils.isEmpty(circleId)) {
            throw new IllegalArgumentException("circleId cannot be null");
        }

        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("name cannot be null");
        }

        this.userId = userId;
        this.circleId = circleId;
        this.type = type;
        this.name = name;
        this.source = source;
        this.sourceId = sourceId;
        this.receiverIds = receiverIds;
    }
}
