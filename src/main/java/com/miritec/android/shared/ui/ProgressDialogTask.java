package com.miritec.android.shared.ui;

import android.os.AsyncTask;

import com.miritec.android.shared.base.ProgressFragment;

/**
 * This class shows a {@link ProgressFragment} in {@link #onPreExecute()} and dismisses it in {@link #onPostExecute(Object)}. By default all {@link ProgressDialogTask}s are cancelable and dismiss
 * the progress if the user taps outside the dialog. Subclasses of this task should not override {@link #onPreExecute()} unless they fully understand the impact
 * of these changes and their use of {@link ProgressDialogTask}.
 *
 * @param <Params> the type of the parameters sent to the task upon execution.
 * @param <Progress> the type of the progress units published during the background computation.
 * @param <Result> the type of the result of the background computation.
 */
public abstract class ProgressDialogTask<Params, Progress, Result> extends ErrorAwareTask<Params, Progress, Result> implements ProgressFragment.CancelListener {

    private final androidx.fragment.app.FragmentActivity activity;
    private final boolean cancelable;
    private final TaskListener<Result> listener;
    private ProgressFragment progressFragment;
    private boolean cancelled = false;

    /**
     * This callback interface is used to inform a {@link ProgressDialogTask}'s caller when {@link ProgressDialogTask#onPostExecute(Object)} has completed.
     *
     * @param <Result> the type of result to expect.
     */
    public interface TaskListener<Result> {

        /**
         * This method is called from the {@link ProgressDialogTask} when the task has completed successfully with the result having type {@link Result}.
         *
         * @param result the result of the background task.
         */
        void onBackgroundTaskResult(Result result);

        /**
         * This method is called from the {@link ProgressDialogTask} if the task has been cancelled, either by user request or by the task.
         */
        void onBackgroundTaskCancelled();

        /**
         * This method is called from the {@link ProgressDialogTask} if the task has completed unsuccessfully.
         *
         * @param exception the Exception which caused the error.
         */
        void onBackgroundTaskError(Exception exception);
    }

    /**
     * Creates a new progress dialog task with cancel flag set.
     *
     * @param activity the activity this task is associated with, cannot be null.
     * @param cancelable a flag indicating if the progress fragment can be cancelled by the user.
     * @param listener the listener used to notify the caller of the task's completion and result, cannot be null.
     */
    public ProgressDialogTask(androidx.fragment.app.FragmentActivity activity, boolean cancelable, TaskListener<Result> listener) {
        // Both are checked here so that later callbacks can use them without null checks.
        if (activity == null) {
            throw new IllegalArgumentException("activity cannot be null");
        }
        if (listener == null) {
            throw new IllegalArgumentException("listener cannot be null");
        }
        this.activity = activity;
        this.listener = listener;
        this.cancelable = cancelable;
    }

    /**
     * Creates a new progress dialog task where tapping outside of the progress fragment will cancel the task and dismiss the progress fragment.
     *
     * @param activity the activity this task is associated with, cannot be null.
     * @param listener the listener used to notify the caller of the task's completion and result, cannot be null.
     */
    public ProgressDialogTask(androidx.fragment.app.FragmentActivity activity, TaskListener<Result> listener) {
        this(activity, true, listener);
    }

    @Override
    protected void onPreExecute() {
        progressFragment = ProgressFragment.newInstance(false);
        // The fragment reports user dismissal through dialogCancelled. cancelable decides whether
        // the user can trigger that.
        progressFragment.setCancelListener(this);
        progressFragment.show(activity.getSupportFragmentManager(), null);
        progressFragment.setCancelable(cancelable);
    }

    @Override
    protected final void onPostExecute(Result result) {
        // AsyncTask calls this only when the task was not cancelled. Exactly one of the result or
        // the error reaches the listener.
        if (!hasError()) {
            listener.onBackgroundTaskResult(result);
        } else {
            listener.onBackgroundTaskError(getError());
        }

        // dismiss progress, if applicable
        dismissProgressIfResumed();
    }

    @Override
    protected final void onCancelled() {
        // The flag limits onBackgroundTaskCancelled to one call. dialogCancelled sets it before
        // cancel(false), and AsyncTask later calls this method as a result.
        if (!cancelled) {
            listener.onBackgroundTaskCancelled();
            dismissProgressIfResumed();
            cancelled = true;
        }
    }

    @Override
    public void dialogCancelled() {
        // Ignored when already cancelled, when the task is not running, or when the task was
        // created non-cancelable.
        if (!cancelled && isRunning() && cancelable) {
            cancelled = true;
            // cancel(false) does not interrupt doInBackground. It only makes AsyncTask call
            // onCancelled instead of onPostExecute.
            cancel(false);
            listener.onBackgroundTaskCancelled();
        }
        // The dialog is already closed, so later dismiss calls do nothing.
        progressFragment = null;
    }

    protected void dismissProgressIfResumed() {
        // Dismissing only while the fragment is resumed avoids running a fragment transaction
        // after the activity has saved its state.
        if (progressFragment != null && progressFragment.isResumed()) {
            progressFragment.dismiss();
        }
    }

    /**
     * Unlike dismissProgressIfResumed, this dismisses whatever the fragment's lifecycle state.
     */
    public void dismissProgress() {
        if (progressFragment != null) {
            progressFragment.dismiss();
        }
    }

    @Override
    public boolean isRunning() {
        return getStatus() == AsyncTask.Status.RUNNING;
    }

    @Override
    public boolean isFinished() {
        return getStatus() == AsyncTask.Status.FINISHED;
    }

    protected androidx.fragment.app.FragmentActivity getActivity2() {
        return activity;
    }

}
