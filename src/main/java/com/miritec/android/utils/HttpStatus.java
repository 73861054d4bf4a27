package com.miritec.android.utils;

/**
 * HTTP status codes the platform calls answer with, and the checks made on them. ERROR is the
 * code a response carries when no HTTP status was received at all.
 */
public final class HttpStatus {

    public static final int ERROR = -1;
    public static final int OK = 200;
    public static final int CREATED = 201;
    public static final int ACCEPTED = 202;
    public static final int NO_CONTENT = 204;
    public static final int PARTIAL_CONTENT = 206;
    public static final int UNAUTHORIZED = 401;
    public static final int FORBIDDEN = 403;
    public static final int NOT_FOUND = 404;
    public static final int GONE = 410;

    private HttpStatus() {
    }

    /**
     * True for any 2xx code.
     */
    public static boolean isSuccess(int status) {
        return status >= 200 && status < 300;
    }

    public static boolean isSuccessful(int status) {
        return isSuccess(status);
    }

    public static boolean isOk(int status) {
        return status == OK;
    }
}
