/*
 * Holds four public fields from a public location share response and has no logic.
 */
package com.miritec.android.core.models.gson;

public class SharePublicLocationResponse {
    public long expiry;
    public String hash;
    public String url;
    public String message;
}
