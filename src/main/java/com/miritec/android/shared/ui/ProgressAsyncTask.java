package com.miritec.android.shared.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Display;
import android.view.Surface;

import com.belroria.android.friendlocator.R;

/**
 * This class displays a progress dialog while an async task
 * is running and locks the screen orientation of the calling
 * activity until the task completes.
 */
@Deprecated
public abstract class ProgressAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>
{
  private ProgressDialog progressDialog;
  private Result result;
  private Context context;
  private String message;
  private static final String LOG_TAG = "DepreciatedProgressAsyncTask";
  /**
   * Integer.MIN_VALUE means no orientation was saved because the context was not an Activity.
   */
  private int oldOrientation;
  private boolean finished;


  private final Object syncLock = new Object();

  private static final int MAX_SYNC_WAIT = 30000;

  private static final String UPDATE_ACTION_EXT = ".ui.PROGRESS_UPDATE_ACTION";
  private boolean mIsCancellable = true;

  /**
   * Create a new AsyncTask
   * @param context From where the AsyncTask is created
   * @param messageId Id of message to be displayed
   */
  public ProgressAsyncTask(Context context, int messageId)
  {
    this.context = context;
    message = context.getString(messageId);
  }

  /**
   * Create a new AsyncTask
   * @param context Context from where the AsyncTask will be created
   * @param message Message to be displayed
   */
  public ProgressAsyncTask(Context context, String message)
  {
    this.context = context;
    this.message = message;
  }

  public ProgressAsyncTask(Context context)
  {
    // A null or empty message shows the default wait text.
    this(context, (String) null);
  }

  public ProgressAsyncTask(Context context, int messageId, boolean cancellable)
  {
    this(context, context.getString(messageId), cancellable);
  }

  public ProgressAsyncTask(Context context, String message, boolean cancellable)
  {
    this(context, message);

    mIsCancellable = cancellable;
  }

  protected void setMessage(String message)
  {
    this.message = message;

    // If the dialog is not showing, only the field changes, and it is used when the dialog is next
    // shown.
    if(progressDialog != null && progressDialog.isShowing())
      progressDialog.setMessage(message);
  }

  /**
   * Returns the progress dialog that is displayed while this task runs.
   * This method may return null if the task is not running.
   */
  public ProgressDialog getProgressDialog()
  {
    return progressDialog;
  }

  @Override
  protected void onPreExecute()
  {
    // onComplete runs from the dialog's detach rather than from onPostExecute. It therefore runs
    // only after the dialog window is gone, which is why restarting the Activity is safe there.
    progressDialog = new ProgressDialog(context)
    {
      @Override
      public void onDetachedFromWindow()
      {
        super.onDetachedFromWindow();

        // Dismissed by the back key while the work still runs; onPostExecute delivers later.
        if (!finished)
        {
          return;
        }

        ProgressAsyncTask.super.onPostExecute(result);
        onComplete(result);

        result = null;
        // After detach, result is cleared and getProgressDialog returns null.
        progressDialog = null;
      }
    };

    progressDialog.setMessage(TextUtils.isEmpty(message) ? context.getString(R.string.wait_txt) : message);
    progressDialog.setCancelable(mIsCancellable);
    progressDialog.setCanceledOnTouchOutside(false);
    progressDialog.show();

    // The sentinel is reset on every run, so a non-Activity context never restores a stale
    // orientation.
    oldOrientation = Integer.MIN_VALUE;
    if (context instanceof Activity)
    {
      oldOrientation = ((Activity) context).getRequestedOrientation();
      Configuration config  = context.getResources().getConfiguration();
      int orientation = config.orientation;
      // Lock the current orientation while the dialog is showing
      Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
      // Rotations 0 and 90 lock the normal orientation and 180 and 270 the reversed one. For
      // example, landscape at rotation 270 locks reverse landscape. An undefined configuration
      // falls back to portrait.
      int windowOrientation = display.getOrientation();

      switch (windowOrientation) {
        case Surface.ROTATION_0:
        case Surface.ROTATION_90:
          orientation = orientation == Configuration.ORIENTATION_PORTRAIT
                          ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                          : orientation == Configuration.ORIENTATION_LANDSCAPE
                            ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                            : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
          break;

        case Surface.ROTATION_180:
        case Surface.ROTATION_270:
          orientation = orientation == Configuration.ORIENTATION_PORTRAIT
                          ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                          : orientation == Configuration.ORIENTATION_LANDSCAPE
                            ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                            : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
          break;

        default:
          orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
      }
      ((Activity) context).setRequestedOrientation(orientation);
    }

    super.onPreExecute();
  }

  /**
   * <p>
   * Runs on the UI thread after {@link #doInBackground}. This method won't be invoked if the
   * task was cancelled.
   * </p>
   * <p>
   * <b><i>WARNING</i></b>: Any restarted Activity created while a ProgressDialog
   * was running will be destroyed <b>after</b> this method executes. If you
   * try to restart your Activity in this listener, you will get a WindowLeaked exception.
   * To prevent this, restart the activity in onComplete(Result).
   * </p>
   * @param result The result of the operation computed by {@link #doInBackground}.
   *
   * @see #onPreExecute
   * @see #doInBackground
   * @see #onCancelled(Object)
   */
  @Override
  protected final void onPostExecute(Result result)
  {
    super.onPostExecute(result);
    // result is stored before dismiss, because dismissing detaches the dialog and the detach
    // handler passes result to onComplete.
    this.result = result;
    finished = true;

    // Activity can be destroyed before onPostExecute is called.
    if (progressDialog != null && progressDialog.isShowing())
    {
      progressDialog.dismiss();
    }
    else if (progressDialog != null)
    {
      onComplete(result);
      this.result = null;
      progressDialog = null;
    }
    // The orientation is restored only if one was saved in onPreExecute.
    if (oldOrientation != Integer.MIN_VALUE){
      ((Activity) context).setRequestedOrientation(oldOrientation);
    }
  }

  /**
   * Dismisses the Progress Dialog. <i>NOTE:</i> if you override this method be sure to dismiss the progress dialog
   */
  @Override
  protected void onCancelled()
  {
    // Dismissing still triggers the detach handler, so onComplete runs with whatever result holds,
    // normally null after a cancel.
    finished = true;
    if (progressDialog != null)
    {
      try
      {
        progressDialog.dismiss();
      }
      catch (IllegalArgumentException ex)
      {
        // Dialogs that are orphaned can give errors on dismiss
      }
    }
    if (oldOrientation != Integer.MIN_VALUE){
      ((Activity) context).setRequestedOrientation(oldOrientation);
    }
  }

  /**
   * Runs on the UI thread after {@link #onPostExecute(Object)}, once the progress dialog
   * has been detached. Use this method to start another dialog or create a new Activity.
   */
  protected abstract void onComplete(Result result);
}
