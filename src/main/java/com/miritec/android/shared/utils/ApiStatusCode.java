/*
 * Status categories for API responses. fromHttpCode maps a fixed set of HTTP codes to named
 * constants and every other code to ERROR.
 */
package com.miritec.android.shared.utils;

public enum ApiStatusCode {
    OK,
    CREATED,
    ACCEPTED,
    NO_CONTENT,
    PARTIAL_CONTENT,
    UNAUTHORIZED,
    NOT_FOUND,
    GONE,
    ERROR_EMAIL,
    ERROR_FB,
    ERROR,
    FORBIDDEN;

    public static ApiStatusCode fromHttpCode(int code) {
        switch (code) {
            case 200:
                return OK;

            case 201:
                return CREATED;

            case 202:
                return ACCEPTED;

            case 204:
                return NO_CONTENT;

            case 206:
                return PARTIAL_CONTENT;

            case 401:
                return UNAUTHORIZED;

            case 403:
                return FORBIDDEN;

            case 404:
                return NOT_FOUND;

            case 410:
                return GONE;

            // 418 and 419 are given meanings of their own here, as ERROR_EMAIL and ERROR_FB.
            case 418:
                return ERROR_EMAIL;

            case 419:
                return ERROR_FB;

            // Covers every unlisted code, including successes such as 203 and errors such as 400
            // or 500.
            default:
                return ERROR;
        }
    }
}
