/*
 * Sends a join request for one circle and code behind a non-cancelable progress dialog. The
 * listener gets null on success and an error string otherwise, so callers must treat any non-null
 * value as failure. On success it removes the stored code for the circle, requests a refresh of
 * all circles, makes the joined circle active and logs a success metric before returning.
 */
package com.miritec.android.invite.circle_codes;

import androidx.fragment.app.FragmentActivity;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.core.services.UpdateService;
import com.miritec.android.shared.ui.ProgressDialogTask;
import com.miritec.android.shared.utils.Metrics;

import java.io.IOException;

import retrofit2.Response;

public class CircleJoinWithCodeTask extends ProgressDialogTask {
    private final String circleId;
    private final String code;

    public CircleJoinWithCodeTask(FragmentActivity activity, TaskListener<String> taskListener, String circleId, String code) {
        super(activity, false, taskListener);
        this.circleId = circleId;
        this.code = code;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return joinCircle((Void[]) params);
    }

    protected String joinCircle(Void... params) {
        Response<Void> response;
        try {
            response = Life360Platform.getInterface(getActivity2()).joinCircleWithCode(circleId, code).execute();
        } catch (IOException e) {
            // A network failure returns the exception's own message as the error text.
            return e.getMessage();
        }

        if (response.isSuccessful()) {
            CircleCodeManager.getInstance(getActivity2()).getRepository().removeCircleCode(circleId);
            UpdateService.requestAllCircles(getActivity2());
            CirclesManager.getInstance(getActivity2()).setActiveCircleById(circleId);
            Metrics.logEvent("circlecodes-haveacode-response", "endpoint", "join", "response", "success");
            return null;
        } else {
            Metrics.logEvent("circlecodes-haveacode-response", "endpoint", "join", "response", "unknown-error");
            try {
                // The server's raw error body is returned as the message; if reading it throws,
                // the generic communication-failure string is returned instead.
                return response.errorBody().string();
            } catch (IOException e) {
                return getActivity2().getString(R.string.failed_communication);
            }
        }
    }
}
