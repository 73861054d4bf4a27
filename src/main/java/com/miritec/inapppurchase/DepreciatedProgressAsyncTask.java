/*
 * Base AsyncTask that shows a modal progress dialog and locks screen orientation while work runs,
 * then passes the result to onComplete on the UI thread. onPostExecute stores the result, sets
 * finished and dismisses the dialog, and the dialog's onDetachedFromWindow override then delivers
 * onComplete, so delivery waits for the dialog teardown. If the dialog is no longer showing,
 * onPostExecute delivers the result directly. onCancelled restores orientation and dismisses the
 * dialog without calling onComplete. Subclasses supply doInBackground and onComplete.
 */
package com.miritec.inapppurchase;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Surface;

/**
 * Abstract AsyncTask to display an indeterminate progress spinner while the task runs and have
 * onComplete fired when the progress dialog instance is cleaned up on the UI thread.
 */
@Deprecated
public abstract class DepreciatedProgressAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>
{

    private static final String LOG_TAG            = "DepreciatedProgressAsyncTask";
    private static final int    MAX_SYNC_WAIT      = 30000; // 30 seconds
    private static final String UPDATE_ACTION_EXT  = ".ui.PROGRESS_UPDATE_ACTION";
    /**
     * Only the constructors that take isCancellable change this; onPreExecute applies it to the
     * dialog, so it controls whether the back key can dismiss the dialog early.
     */
    private boolean              mIsCancellable       = true;

    private final Object syncLock = new Object();

    /**
     * Integer.MIN_VALUE means there is nothing to restore, which is the case whenever the context
     * is not an Activity.
     */
    private int                 oldOrientation;
    /**
     * Holds the result between onPostExecute and the dialog's detach callback, and is cleared once
     * delivered.
     */
    private Result              result;
    /**
     * Tells the detach callback whether a result is ready; false means the dialog was dismissed
     * before the work ended.
     */
    private boolean             finished;

    private Context             context;
    private ProgressDialog      progressDialog;
    private String              message;

    public DepreciatedProgressAsyncTask(Context context, int messageResId)
    {
        super();
        this.context = context;
        // The message is resolved at construction, so context must be non-null here.
        message = context.getString(messageResId);
    }

    public DepreciatedProgressAsyncTask(Context context, String message)
    {
        super();
        this.context = context;
        this.message = message;
    }

    public DepreciatedProgressAsyncTask(Context context)
    {
        // A null message makes onPreExecute fall back to the wait_txt string.
        this(context, (String) null);
    }

    public DepreciatedProgressAsyncTask(Context context, int messageResId, boolean isCancellable)
    {
        this(context, context.getString(messageResId), isCancellable);
    }

    public DepreciatedProgressAsyncTask(Context context, String message, boolean isCancellable)
    {
        this(context, message);
        this.mIsCancellable = isCancellable;
    }

    /**
     * A dialog that exists but is not showing keeps its old text; the new text is stored either
     * way.
     */
    protected void setMessage(String message)
    {
        this.message = message;
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.setMessage(message);
        }
    }

    public ProgressDialog getProgressDialog()
    {
        return progressDialog;
    }

    @Override
    protected void onPreExecute()
    {
        progressDialog = new ProgressDialog(context) {
            @Override
            public void onDetachedFromWindow()
            {
                super.onDetachedFromWindow();

                // Dismissed by the back key while the work still runs; onPostExecute delivers later.
                if (!finished)
                {
                    return;
                }

                // Call the super onPostExecute.
                DepreciatedProgressAsyncTask.super.onPostExecute(result);

                // Reached after onPostExecute's dismiss() detaches the dialog, so onComplete runs
                // once the window is gone.
                onComplete(result);

                // Clean up the task
                result = null;
                progressDialog = null;
            }
        };
        // A null or empty message falls back to the generic wait text.
        progressDialog.setMessage(TextUtils.isEmpty(message) ? context.getString(R.string.wait_txt) : message);
        progressDialog.setCancelable(mIsCancellable);
        // Outside touches never dismiss the dialog; only the back key can, and only when
        // cancellable.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // Lock orientation for the screen for the operation
        oldOrientation = Integer.MIN_VALUE;

        // Locks to the current orientation; for example, rotation 90 with a landscape config gives
        // LANDSCAPE, rotation 270 with landscape gives 8, and any unmatched case gives PORTRAIT.
        int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        if (context instanceof Activity)
        {
            oldOrientation = ((Activity) context).getRequestedOrientation();
            int currentOrientation = context.getResources().getConfiguration().orientation;
            // getOrientation returns the display rotation as a Surface.ROTATION_* value, which
            // separates normal from reversed layouts.
            int displayOrientation = ((Activity) context).getWindowManager().getDefaultDisplay().getOrientation();
            if (displayOrientation == Surface.ROTATION_0 || displayOrientation == Surface.ROTATION_90)
            {
                if (currentOrientation == Configuration.ORIENTATION_PORTRAIT)
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE)
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                else
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
            else if (displayOrientation == Surface.ROTATION_180 || displayOrientation == Surface.ROTATION_270)
            {
                if (currentOrientation == Configuration.ORIENTATION_PORTRAIT)
                    requestedOrientation = 9; // ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT =
                                              // 9
                else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE)
                    requestedOrientation = 8; // ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                                              // = 8
                else
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
            else
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            ((Activity) context).setRequestedOrientation(requestedOrientation);
        }
        super.onPreExecute();
    }

    @Override
    protected final void onPostExecute(Result result)
    {
        super.onPostExecute(result);
        this.result = result;
        // finished is set before dismiss so that the detach callback sees true and delivers
        // onComplete.
        finished = true;
        // If the back key already dismissed the dialog, its detach callback returned early, so the
        // result is delivered here instead.
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
        else
        {
            onComplete(result);
            this.result = null;
            progressDialog = null;
        }
        // Restore orientation for the screen
        if (oldOrientation != Integer.MIN_VALUE)
        {
            ((Activity) context).setRequestedOrientation(oldOrientation);
        }
    }

    @Override
    protected void onCancelled()
    {
        // Cancellation never calls onComplete; setting finished keeps the detach callback from
        // waiting.
        finished = true;
        if (oldOrientation != Integer.MIN_VALUE)
        {
            ((Activity) context).setRequestedOrientation(oldOrientation);
        }
        if (progressDialog != null)
        {
            try
            {
                // dismiss can throw IllegalArgumentException when the dialog's window is no longer
                // attached; that case is ignored.
                progressDialog.dismiss();
            }
            catch (IllegalArgumentException e)
            {
            }
        }
    }

    /**
     * Called on the UI thread once for each normal completion, after the progress dialog is gone.
     */
    protected abstract void onComplete(Result result);

    /**
     * Wakes one thread waiting on syncLock whenever a broadcast it is registered for arrives.
     */
    private class SyncReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            synchronized (syncLock)
            {
                syncLock.notify();
            }
        }
    }

}
