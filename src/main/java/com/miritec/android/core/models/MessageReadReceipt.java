/*
 * Records that one user read one message, and when.
 */
package com.miritec.android.core.models;

public class MessageReadReceipt {

    public String messageId;

    public String userId;

    public long timestamp;
}
