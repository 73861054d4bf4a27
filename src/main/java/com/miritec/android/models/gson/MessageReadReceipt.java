/*
 * Records which user read which message, and when.
 */
package com.miritec.android.models.gson;

public class MessageReadReceipt {
    public String messageId;
    public String userId;
    public long timestamp;
}
