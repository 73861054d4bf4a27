/*
 * Sends a new email address for the premium lost-phone feature to the server with a blocking call.
 * A non-success response becomes an ApiException built from the response. An I/O failure is logged
 * and wrapped in an ApiException along with its cause, so callers only need to handle
 * ApiException.
 */
package com.miritec.android.premium;

import android.content.Context;

import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.shared.utils.L360Log;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class Premium {
    private final static String LOG_TAG = "Premium";

    public static void sendPhoneProtectEmail(Context context, String newEmail) throws ApiException {
        Call<Void> call = Life360Platform.getInterface(context).premiumLostPhone(newEmail);
        try {
            Response<Void> response = call.execute();
            if (!response.isSuccessful()) {
                // Thrown inside the try block, but not caught there, because the catch only
                // handles IOException.
                throw Life360Platform.createApiException(context, response);
            }
        } catch (IOException ioException) {
            L360Log.logError(LOG_TAG, "Could not connect to Life360", ioException);
            throw new ApiException(context, ioException);
        }
    }
}
