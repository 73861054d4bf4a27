/*
 * Joins a circle with a deep-linked code without showing the entry screen, and reacts to the
 * outcome from its own post-execute step. A join opens the confirmation screen. A deep-linked
 * result makes that circle active and shows the server message. Every other outcome, including a
 * null result and cancellation, opens the code entry screen for circleId and removes that circle's
 * stored code. isRunning lets CircleCodeManager avoid starting a second join.
 */
package com.miritec.android.invite.circle_codes;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.miritec.android.circle.CirclesManager;
import com.miritec.android.invite.CircleJoinConfirmationActivity;
import com.miritec.circlecodes.CircleCodesStateManager;

public class CircleCodeValidateTask extends AsyncTask<Void, Void, CircleCodeResult> {
    private final String circleId;
    private final String code;
    private final boolean deepLinked;
    private final Activity activity;

    public CircleCodeValidateTask(Activity activity, String circleId, String code, boolean deepLink) {
        this.activity = activity;
        this.circleId = circleId;
        this.code = code;
        this.deepLinked = deepLink;
    }

    @Override
    protected CircleCodeResult doInBackground(Void... params) {
        return checkCode(params);
    }

    protected CircleCodeResult checkCode(Void... params) {
        // Passes true as the third argument and deepLinked as the fourth to joinByCode.
        return CircleCodeResult.joinByCode(activity, code, true, deepLinked);
    }

    @Override
    protected void onPostExecute(CircleCodeResult result) {
        handleResult(result);
    }

    protected void handleResult(CircleCodeResult result) {
        super.onPostExecute(result);
        if (result != null) {
            if (result.joined) {
                CircleJoinConfirmationActivity.startFromBranch(activity, result.circleId, true, deepLinked);
            } else if (result.expired) {
                // The cast to Context picks the launch overload that puts circleId in the
                // circle-id extra with waitForCode false; the Activity overload would show it as
                // an error message.
                CircleCodeValidateActivity.launch((Context) activity, false, circleId);
                final CircleCodesStateManager codeRepository = CircleCodeManager.getInstance(activity).getRepository();
                codeRepository.removeCircleCodeById(circleId);
            } else {
                // In this branch the stored code is kept and no screen is opened.
                if (result.isDeepLinked) {
                    CirclesManager.getInstance(activity).setActiveCircleById(result.circleId);
                    Toast.makeText(activity, result.message, Toast.LENGTH_LONG).show();
                } else {
                    CircleCodeValidateActivity.launch((Context) activity, false, circleId);
                    final CircleCodesStateManager codeRepository = CircleCodeManager.getInstance(activity).getRepository();
                    codeRepository.removeCircleCodeById(circleId);
                }
            }
        } else {
            CircleCodeValidateActivity.launch((Context) activity, false, circleId);
            final CircleCodesStateManager codeRepository = CircleCodeManager.getInstance(activity).getRepository();
            codeRepository.removeCircleCodeById(circleId);
        }
    }

    @Override
    protected void onCancelled(CircleCodeResult result) {
        // The framework calls this one-argument version on cancellation. handleCancel's
        // super.onCancelled() reaches AsyncTask's own no-argument method rather than the override
        // below, so the cleanup runs once.
        handleCancel(result);
    }

    protected void handleCancel(CircleCodeResult result) {
        super.onCancelled();
        CircleCodeValidateActivity.launch((Context) activity, false, circleId);
        final CircleCodesStateManager codeRepository = CircleCodeManager.getInstance(activity).getRepository();
        codeRepository.removeCircleCodeById(circleId);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        CircleCodeValidateActivity.launch((Context) activity, false, circleId);
        final CircleCodesStateManager codeRepository = CircleCodeManager.getInstance(activity).getRepository();
        codeRepository.removeCircleCodeById(circleId);
    }

    public boolean isRunning() {
        // AsyncTask reports RUNNING from the start of doInBackground until onPostExecute or
        // onCancelled has finished.
        return getStatus() == Status.RUNNING;
    }

}
