/*
 * Carries an error as a category, a numeric code and a string-keyed map of extra details. The
 * constructor stores the description under LocalizedDescription, which callers may overwrite or
 * add to through putInfo.
 */
package com.selrator.error;

import java.util.HashMap;
import java.util.Map;

/**
 * Domain specific error code
 */
public class ErrorInfo {
    private String category;
    private int code;
    /**
     * Mutable and returned directly by getAdditionalInfo; putting an existing key replaces its
     * value.
     */
    private Map<String, Object> additionalInfo = new HashMap<>();
    private boolean reported = false;

    private ErrorInfo() {

    }

    public ErrorInfo(String category, int errCode, String errDescription) {
        this.category = category;
        this.code = errCode;
        this.putInfo("LocalizedDescription", errDescription);
    }

    public String getCategory() {
        return category;
    }

    public void putInfo(String key, Object info) {
        additionalInfo.put(key, info);
    }

    public int getCode() {
        return code;
    }

    public Map<String, Object> getAdditionalInfo() {
        return additionalInfo;
    }

}
