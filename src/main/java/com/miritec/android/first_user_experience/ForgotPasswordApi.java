/*
 * Asks the server to reset a password, either by email or by phone number with a country code.
 * Both paths build a small key/value body and pass it to sendResetRequest. That method runs the
 * call synchronously and turns every failure into an ApiException.
 */
package com.miritec.android.first_user_experience;

import android.content.Context;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.shared.utils.L360Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

public class ForgotPasswordApi {

    public static void requestResetByEmail(Context context, String email) throws ApiException {
        Map<String, String> body = new HashMap<>();
        body.put("email", email);
        sendResetRequest(context, body);
    }

    public static void requestResetByPhone(Context context, String phone, String countryIso) throws ApiException {
        Map<String, String> body = new HashMap<>();
        body.put("phone", phone);
        body.put("countryCode", countryIso);
        sendResetRequest(context, body);
    }

    public static void sendResetRequest(Context context, Map<String, String> body) throws ApiException {
        Response<Void> response;
        try {
            // execute() blocks the calling thread until the server answers. An IOException, such
            // as no connection, is logged and reported as the generic server-failure string.
            response = Life360Platform.getInterface(context).sendForgotPasswordRequest(body).execute();
        } catch (IOException ex) {
            L360Log.logError("ForgotPassword", "Could not connect to Life360", ex);
            throw new ApiException(context.getString(R.string.server_fail));
        }
        // A non-successful HTTP status becomes an ApiException built by the platform helper. A
        // successful response returns with nothing, since the body is Void.
        if (!response.isSuccessful()) {
            throw Life360Platform.createApiException(context, response);
        }
    }

}
