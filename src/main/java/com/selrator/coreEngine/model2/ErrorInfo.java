/*
 * Describes one error for Gson: a category, an integer code and a map of extra values. The public
 * constructor seeds the map with the message, and callers may add more entries afterwards.
 */
package com.selrator.coreEngine.model2;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class ErrorInfo {
    @SerializedName("category")
    private String category;
    @SerializedName("errorCode")
    private int errorCode;
    @SerializedName("additionalInfo")
    private Map<String, Object> additionalInfo = new HashMap<String, Object>();

    @SuppressWarnings("UnusedDeclaration")
    private ErrorInfo() {
    }

    public ErrorInfo(String category, int errorCode, String message) {
        this.category = category;
        this.errorCode = errorCode;
        // The message is stored under "LocalizedDescription". A later putAdditionalInfo with that
        // key replaces it, because the map is a HashMap.
        this.putAdditionalInfo("LocalizedDescription", message);

    }

    public String getCategory() {
        return category;
    }

    public void putAdditionalInfo(String key, Object value) {
        this.additionalInfo.put(key, value);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Map<String, Object> getAdditionalInfo() {
        // The live map is returned, so changes made through it show up in the serialized error.
        return additionalInfo;
    }
}
