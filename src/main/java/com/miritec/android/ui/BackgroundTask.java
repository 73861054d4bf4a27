package com.miritec.android.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

/**
 * An AsyncTask of the older screens that hands its result, or the error that its work recorded, to
 * a listener on the main thread, optionally behind a progress dialog.
 */
public abstract class BackgroundTask<Params, Result> extends AsyncTask<Params, Void, Result> {

    /**
     * Receives the outcome of a {@link BackgroundTask} on the main thread.
     */
    public interface BackgroundTaskListener<T> {
        void onBackgroundTaskResult(T result);

        void onBackgroundTaskError(Exception exception);

        void onBackgroundTaskCancelled();
    }

    private final WeakReference<FragmentActivity> activityRef;
    private final Context context;
    private final boolean showDialog;
    private final BackgroundTaskListener<Result> listener;
    private ProgressDialog dialog;
    private Exception error;
    private boolean errorSet;

    public BackgroundTask(FragmentActivity activity, boolean showDialog, BackgroundTaskListener<Result> listener) {
        this.activityRef = new WeakReference<>(activity);
        this.context = activity != null ? activity.getApplicationContext() : null;
        this.showDialog = showDialog;
        this.listener = listener;
    }

    public BackgroundTask(FragmentActivity activity, BackgroundTaskListener<Result> listener) {
        this(activity, false, listener);
    }

    protected Context getContext() {
        return context;
    }

    /**
     * Records that the work failed; the listener then gets the error instead of the result.
     */
    protected void setError(Exception exception) {
        this.error = exception;
        this.errorSet = true;
    }

    protected void setException(Exception exception) {
        setError(exception);
    }

    public boolean isRunning() {
        return getStatus() == AsyncTask.Status.RUNNING;
    }

    public boolean isDone() {
        return getStatus() == AsyncTask.Status.FINISHED;
    }

    @Override
    protected void onPreExecute() {
        FragmentActivity activity = activityRef.get();
        if (showDialog && activity != null && !activity.isFinishing()) {
            dialog = ProgressDialog.show(activity, null, null, true, false);
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        dismissDialog();
        if (listener == null) {
            return;
        }
        if (errorSet) {
            listener.onBackgroundTaskError(error);
        } else {
            listener.onBackgroundTaskResult(result);
        }
    }

    @Override
    protected void onCancelled() {
        dismissDialog();
        if (listener != null) {
            listener.onBackgroundTaskCancelled();
        }
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
