/*
 * Fetches a user's advisor phone number off the main thread, then dials it or reports why it could
 * not. doInBackground runs the blocking request; on IOException it broadcasts a connectivity
 * failure and returns null. onPostExecute passes the result to handleResponse. That method ignores
 * cancelled or null results, dials a non-empty number from a successful response, and otherwise
 * broadcasts a denial and shows the server's error message as a toast.
 */
package com.miritec.android.watch;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.miritec.android.core.models.gson.PhoneNumberContainer;
import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.shared.SharedIntents;
import com.miritec.android.shared.utils.AppUtils;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.Metrics;

import java.io.IOException;

import retrofit2.Response;

public class AdvisorNumberTask extends AsyncTask<Void, Void, Response<PhoneNumberContainer>> {

    private Context context = null;
    private String userId = null;

    public AdvisorNumberTask(String userId, Context context) {
        this.context = context;
        this.userId = userId;
    }

    @Override
    protected Response<PhoneNumberContainer> doInBackground(Void... voids) {
        Response<PhoneNumberContainer> response = null;
        try {
            // execute() blocks, which is why this runs in doInBackground; an IOException leaves
            // response null, so handleResponse stops early.
            response = Life360Platform.getInterface(context).premiumAdvisorPhoneNumber(userId).execute();

        } catch (IOException e) {
            Intent intent = SharedIntents
                    .getAppIntent(context, ".sap.COULD_NOT_RETREAVE_PHONE_NUMBER_CHECK_INTERNET");
            context.sendBroadcast(intent);
            L360Log.logError("OnStarTask", "Could not retrieve phone number", e);
        }

        return response;
    }

    @Override
    protected void onPostExecute(Response<PhoneNumberContainer> response) {
        handleResponse(response);
    }

    protected void handleResponse(Response<PhoneNumberContainer> response) {
        // A null response means the request failed and was already reported
        if (isCancelled() || response == null) {
            return;
        }
        // A successful response with a missing body or an empty number is ignored: no metric, no
        // dial and no broadcast.
        if (response.isSuccessful()) {
            PhoneNumberContainer advisor = response.body();
            String phoneNumber = null;
            if (advisor != null) {
                phoneNumber = advisor.phoneNumber;
            }

            if (!TextUtils.isEmpty(phoneNumber)) {
                Metrics.logEvent("advisor-callfrommap");
                dialAdvisor(context, phoneNumber);
            }
        } else {
            Intent intent = SharedIntents.getAppIntent(context, ".sap.DENY_TO_GET_LIVE_ADVISOR_NUMBER");
            context.sendBroadcast(intent);
            Toast.makeText(context, Life360Platform.getErrorMessage(context, response), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Protected, so a subclass can override how the number is dialled without touching the
     * response handling.
     */
    protected void dialAdvisor(Context context, String phoneNumber) {
        AppUtils.dialNumber(context, phoneNumber);
    }
}
