/*
 * An exception for failed server calls that carries an optional ApiStatusCode. Constructors take a
 * message, a status, an HTTP code mapped by fromHttpCode, or a Context that supplies a generic
 * server-failure string. getLocalizedMessage falls back to the status text when the message is
 * empty.
 */
package com.miritec.android.shared.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;

public class ApiException extends Exception {
    private ApiStatusCode mStatus;

    public ApiException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * No message is set, so getLocalizedMessage returns text such as "status: NOT_FOUND".
     */
    public ApiException(ApiStatusCode status) {
        mStatus = status;
    }

    public ApiException(ApiStatusCode status, String message) {
        super(message);
        mStatus = status;
    }

    /**
     * For example, 404 becomes NOT_FOUND and 500 becomes ERROR.
     */
    public ApiException(int status, String message) {
        super(message);
        mStatus = ApiStatusCode.fromHttpCode(status);
    }

    /**
     * mStatus stays null, so getStatus returns null for exceptions built from a Context.
     */
    public ApiException(Context context) {
        super(context.getString(com.miritec.android.core360.R.string.server_fail));
    }

    public ApiException(Context context, Throwable e) {
        super(context.getString(com.miritec.android.core360.R.string.server_fail), e);
    }

    public ApiStatusCode getStatus() {
        return mStatus;
    }

    /**
     * Override to include status if detail message is empty.
     */
    @Override
    public String getLocalizedMessage() {
        String message = super.getLocalizedMessage();
        if (TextUtils.isEmpty(message)) {
            message = "status: " + getStatus();
        }

        return message;
    }

    /**
     * getCause is null unless a cause was passed to the constructor or initCause was called.
     */
    public boolean isCauseIO() {
        return getCause() instanceof IOException;
    }
}
