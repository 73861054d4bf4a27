/*
 * Gson-serialized message header carrying org id, user id, a timestamp and a message type id.
 */
package com.selrator.kernel.core.model;

import com.google.gson.annotations.SerializedName;

public class MessageHeader {
    /**
     * This default is always overwritten by the only constructor, even when null is passed in.
     */
    @SerializedName("message_type_id")
    private String messageTypeId = "MB-DE-MSG0002";
    @SerializedName("orgId")
    private String orgId;

    @SerializedName("userId")
    private String userId;

    @SerializedName("message_timestamp")
    private String messageTimestamp;


    public MessageHeader(String orgId, String userId, String messageTimestamp, String messageTypeId) {
        this.orgId = orgId;
        this.userId = userId;
        this.messageTimestamp = messageTimestamp;
        this.messageTypeId = messageTypeId;
    }

    @Override
    public String toString() {
        // Joins the four values in this order with no separator; a null field appears as the text
        // null.
        return orgId + userId + messageTimestamp + messageTypeId;
    }
}
