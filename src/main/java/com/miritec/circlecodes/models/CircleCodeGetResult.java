/*
 * Carries the outcome of fetching a circle's share code: the code, message and expiry on success,
 * or an error text. The factory builds a result from a parsed server object and, when there is
 * one, records it as requested in the state manager.
 */
package com.miritec.circlecodes.models;

import android.content.Context;

import com.miritec.circlecodes.AppResources;
import com.miritec.circlecodes.CircleCodesStateManager;

public class CircleCodeGetResult {

    public final String message;
    public final String circleId;
    public final String code;
    public final long expiry;
    public final boolean isNewCode;
    public String error;

    public CircleCodeGetResult(String circleId, String code, String message, long expiry, boolean isNewCode) {
        this.code = code;
        this.circleId = circleId;
        this.expiry = expiry;
        this.message = message;
        this.isNewCode = isNewCode;
        // An empty error string marks success, and the error constructor replaces it after
        // chaining here.
        this.error = "";
    }

    public CircleCodeGetResult(String error) {
        this("", "", "", 0, true);
        this.error = error;
    }

    public static CircleCodeGetResult getCircleCodeGetResult(Context context, CircleCodeInfo circleCodeInfo, String circleId, CircleCodesStateManager stateManager) {
        CircleCodeGetResult result;
        if (circleCodeInfo != null) {
            // isNewCode is true here whether the server returned an existing code or created a new
            // one.
            result = new CircleCodeGetResult(circleId, circleCodeInfo.code, circleCodeInfo.message, circleCodeInfo.expiry, true);

            stateManager.putRequested(circleCodeInfo.code, circleId, circleCodeInfo.message, circleCodeInfo.expiry);
        } else {
            result = new CircleCodeGetResult(context.getString(AppResources.StringResources.plus_generic_error));
        }
        return result;
    }
}
