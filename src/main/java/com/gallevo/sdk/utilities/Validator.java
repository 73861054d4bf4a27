package com.gallevo.sdk.utilities;

import com.gallevo.sdk.GallevoOperationResult;

/**
 * Checks on the values the app passes to the SDK.
 */
public final class Validator {
    private static final int MAX_PARAMETER_LENGTH = 256;

    private Validator() {
    }

    /**
     * Logs a failed result with its error code and message.
     */
    public static void checkResult(GallevoOperationResult result) {
        if (result != null && !result.isSuccess()) {
            Logger.error("Gallevo operation failed: " + result.getErrorCode() + ": "
                    + result.getErrorMessage());
        }
    }

    /**
     * A tracking id, session id, SDK key or driver id is valid when it is 1 to 256 printable ASCII
     * characters with no whitespace.
     */
    public static boolean isValidInputParameter(String parameter) {
        if (parameter == null || parameter.isEmpty() || parameter.length() > MAX_PARAMETER_LENGTH) {
            return false;
        }
        for (int i = 0; i < parameter.length(); i++) {
            char c = parameter.charAt(i);
            if (c <= ' ' || c > '~') {
                return false;
            }
        }
        return true;
    }
}
