/*
 * Fetches the active invite code for one circle on a background task behind a non-cancelable
 * progress dialog, and asks the server to generate a new one when the active code is reported as
 * not found or gone. The listener receives a CircleCodeGetResult. On success it is built by
 * CircleCodeGetResult.getCircleCodeGetResult from the response body, the circle id and the
 * repository passed in. On failure it carries either the server's error body or the generic
 * communication-failure string.
 */
package com.miritec.android.invite.circle_codes;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.shared.ui.ProgressDialogTask;
import com.miritec.android.shared.utils.ApiStatusCode;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.circlecodes.CircleCodesStateManager;
import com.miritec.circlecodes.models.CircleCodeGetResult;
import com.miritec.circlecodes.models.CircleCodeInfo;

import java.io.IOException;

import retrofit2.Response;

public class CircleCodeFetchTask extends ProgressDialogTask {
    private final String circleId;
    private final CircleCodesStateManager codeRepository;

    public CircleCodeFetchTask(FragmentActivity activity, TaskListener<CircleCodeGetResult> taskListener, String circleId, CircleCodesStateManager repository) {
        super(activity, false, taskListener);
        this.circleId = circleId;
        codeRepository = repository;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchCode((Void[]) params);
    }

    protected CircleCodeGetResult fetchCode(Void... params) {
        // A null or empty circle id returns the generic failure at once, without any network call.
        if (TextUtils.isEmpty(circleId)) {
            return new CircleCodeGetResult(getActivity2().getString(R.string.failed_communication));
        }
        // Records whether the generate request replaced the first response, so the success metric
        // can say create-success rather than get-success.
        boolean generate = false;
        Response<CircleCodeInfo> response;
        try {
            response = Life360Platform.getInterface(getActivity2()).getActiveCircleCode(circleId).execute();
        } catch (IOException e) {
            e.getMessage();
            return new CircleCodeGetResult(getActivity2().getString(R.string.failed_communication));
        }

        // generate a code when the active one is not found or gone
        ApiStatusCode statusCode = ApiStatusCode.fromHttpCode(response.code());
        // Only a failed lookup with status NOT_FOUND or GONE leads to generation; for example, a
        // 404 calls generateCircleCode, while a 500 goes straight to the error-body branch.
        // Because response is reassigned, every check below applies to the generate call's
        // response whenever generation happened.
        if (!response.isSuccessful() && (statusCode == ApiStatusCode.NOT_FOUND || statusCode == ApiStatusCode.GONE)) {
            generate = true;
            try {
                response = Life360Platform.getInterface(getActivity2()).generateCircleCode(circleId).execute();
            } catch (IOException e) {
                e.getMessage();
                return new CircleCodeGetResult(getActivity2().getString(R.string.failed_communication));
            }
        }

        // success from get or generate
        if (response.isSuccessful()) {
            CircleCodeInfo info = response.body();
            Metrics.logEvent("mapfue-sharecode-presence", "presence", generate ? "create-success" : "get-success");
            return CircleCodeGetResult.getCircleCodeGetResult(getActivity2(), info, circleId, codeRepository);
        } else {
            try {
                // The raw error body text becomes the user-facing message; if reading it throws,
                // the generic string is used instead.
                return new CircleCodeGetResult(response.errorBody().string());
            } catch (IOException e) {
                return new CircleCodeGetResult(getActivity2().getString(R.string.failed_communication));
            }
        }
    }

}
