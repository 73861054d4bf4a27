/*
 * Looks up one circle code on the server off the main thread. When the HTTP call succeeds, it
 * hands the body, the code and the state manager to CircleCodeGetResult.getCircleCodeGetResult.
 */
package com.miritec.circlecodes;

import android.content.Context;
import android.os.AsyncTask;

import com.miritec.circlecodes.models.CircleCodeGetResult;
import com.miritec.circlecodes.models.CircleCodeInfo;
import com.miritec.circlecodes.network.CircleCodeApiClient;

import java.io.IOException;

import retrofit2.Response;

public class CircleCodeFetchTask extends AsyncTask<Void, Void, Void> {
    private final String circleCode;
    private final Context context;
    private final CircleCodesStateManager stateManager;

    public CircleCodeFetchTask(Context context, String circleCode, CircleCodesStateManager stateManager) {
        this.context = context;
        this.circleCode = circleCode;
        this.stateManager = stateManager;
    }

    @Override
    protected Void doInBackground(Void... voidArr) {
        try {
            // execute() runs the call synchronously, which is acceptable because doInBackground
            // runs on a worker thread.
            Response<CircleCodeInfo> execute = new CircleCodeApiClient(this.context).getApi().getActiveCircleCode(this.circleCode).execute();
            // Only 2xx replies are passed on; other statuses and IOExceptions end the task with no
            // further action.
            if (execute.isSuccessful()) {
                CircleCodeGetResult.getCircleCodeGetResult(this.context, execute.body(), this.circleCode, this.stateManager);
            }
            return null;
        } catch (IOException e) {
            e.getMessage();
            return null;
        }
    }

    /**
     * Pending and finished tasks report false; the state manager checks this so it does not start
     * a second fetch.
     */
    public boolean isRunning() {
        return getStatus() == Status.RUNNING;
    }
}
