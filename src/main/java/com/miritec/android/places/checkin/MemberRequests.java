/*
 * Sends member requests of type checkin or share through a blocking Retrofit call, so callers must
 * run off the main thread. Both methods turn a non-success HTTP code into an ApiException carrying
 * the status mapped from that code and the error body text. Both turn an I/O failure into one with
 * the server-failure message.
 */
package com.miritec.android.places.checkin;

import android.content.Context;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.messaging.CheckInSender;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.shared.utils.ApiStatusCode;
import com.miritec.android.shared.utils.L360Log;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class MemberRequests {

    private static final String TAG = "MemberRequests";

    public static String postCheckin(Context context, String circleId, String memberId)
            throws ApiException {

        try {
            final Response<ResponseBody> rr = Life360Platform.getInterface(context)
                    .postMemberRequest(circleId, memberId, "checkin").execute();

            if (!rr.isSuccessful()) {
                final ApiStatusCode status = ApiStatusCode.fromHttpCode(rr.code());
                throw new ApiException(status, rr.errorBody().string());
            }

            // Runs only after the server accepted the request and before the body is parsed. A
            // malformed body therefore still leaves this step done, yet makes the method throw.
            CheckInSender.requestCheckIn(context, memberId);

            final String content = rr.body().string();
            JSONObject root = new JSONObject(content);
            // optString returns an empty string when the response has no requestId.
            return root.optString("requestId");
        } catch (IOException e) {
            L360Log.logError(TAG, "Request failed", e);
            throw new ApiException(context.getString(R.string.server_fail));
        } catch (JSONException e) {
            L360Log.logError(TAG, "Request failed", e);
            throw new ApiException(context, e);
        }
    }

    public static void postShare(Context context, String circleId, String memberId)
            throws ApiException {

        try {
            final Response<ResponseBody> rr = Life360Platform.getInterface(context)
                    .postMemberRequest(circleId, memberId, "share").execute();

            if (!rr.isSuccessful()) {
                final ApiStatusCode status = ApiStatusCode.fromHttpCode(rr.code());
                throw new ApiException(status, rr.errorBody().string());
            }
            // The body isn't read; it is only closed so that the connection is released.
            final ResponseBody body = rr.body();
            if (body != null) {
                body.close();
            }
        } catch (IOException e) {
            L360Log.logError(TAG, "Request failed", e);
            throw new ApiException(context.getString(R.string.server_fail));
        }
    }
}
