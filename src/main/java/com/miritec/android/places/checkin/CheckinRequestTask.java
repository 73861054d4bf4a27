/*
 * Sends a check-in request for one member on a background thread and reports the outcome with a
 * centered toast. The constructor rejects a null context and empty ids or name, doInBackground
 * makes the network call, and onPostExecute shows the toast on the UI thread. Failures pass
 * between the two as the returned value instead of being thrown.
 */
package com.miritec.android.places.checkin;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.shared.utils.Metrics;

public class CheckinRequestTask extends AsyncTask<String, Void, Exception> {

    private Context context;
    private String circleId;
    private String userId;
    private String firstName;

    public CheckinRequestTask(Context context, String circleId, String userId, String firstName) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }
        if (TextUtils.isEmpty(circleId)) {
            throw new IllegalArgumentException("circleId cannot be empty");
        }
        if (TextUtils.isEmpty(userId)) {
            throw new IllegalArgumentException("userId cannot be empty");
        }
        if (TextUtils.isEmpty(firstName)) {
            throw new IllegalArgumentException("firstName cannot be empty");
        }

        this.context = context;
        this.circleId = circleId;
        this.userId = userId;
        this.firstName = firstName;
    }

    @Override
    protected Exception doInBackground(String... params) {
        return sendRequest(params);
    }

    @Override
    protected void onPostExecute(Exception exception) {
        showResult(exception);
    }

    /**
     * Only ApiException is caught and returned, and null means the request succeeded.
     */
    protected Exception sendRequest(String... params) {
        Exception exception = null;

        try {
            MemberRequests.postCheckin(this.context, this.circleId, this.userId);
        } catch (ApiException e) {
            exception = e;
        }

        return exception;
    }

    /**
     * On success, logs the request and a message-sent event for one recipient, then names the
     * member in the toast. An IllegalArgumentException shows its own message, and any other
     * exception shows a generic failure text.
     */
    protected void showResult(Exception exception) {
        if (exception == null) {
            Metrics.logEvent("request-checkin-sent");
            Metrics.logEvent("message-sent",
                    "msg_type", Metrics.MessageTypeProperty.REQUEST_CHECKIN.getValue(),
                    "recipient_count", 1);

            String text = context.getString(R.string.check_in_request_send_to_x, firstName);
            final Toast toast = AndroidUtils.makeCenteredToast(context, text, Toast.LENGTH_LONG);
            toast.show();
        } else {
            if (exception instanceof IllegalArgumentException) {
                String text = exception.getLocalizedMessage();
                final Toast toast = AndroidUtils.makeCenteredToast(context, text, Toast.LENGTH_LONG);
                toast.show();
            } else {
                String text = context.getString(R.string.check_in_failed);
                final Toast toast = AndroidUtils.makeCenteredToast(context, text, Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }
}
