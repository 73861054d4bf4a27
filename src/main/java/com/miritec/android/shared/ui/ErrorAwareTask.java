package com.miritec.android.shared.ui;

import android.os.AsyncTask;

/**
 * AsyncTask that can pass an error object between
 * the background thread and the main thread
 */
public abstract class ErrorAwareTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>
{
  /**
   * Error object
   */
  private Exception error;

  /**
   * Whether or not an error occured
   */
  private boolean failed = false;

  /**
   * Sets the error object
   *
   * @param error the error that occurred
   */
  protected void setError(Exception error)
  {
    // failed is set even for a null error, so hasError can be true while getError returns null.
    // Nothing resets it.
    failed = true;
    this.error = error;
  }

  /**
   * Whether or not an error occurred. In order for this
   * method to be useful, you must call setError() somewhere
   *
   * @return true if an error occurred
   */
  protected boolean hasError()
  {
    return failed;
  }

  /**
   * Gets the error for use on the main thread
   *
   * @return error stored
   */
  protected Exception getError()
  {
    return error;
  }

  /**
   * Whether or not the task is running.
   */
  public boolean isRunning()
  {
    // Before execute the status is PENDING, so both isRunning and isFinished return false.
    return getStatus() == Status.RUNNING;
  }
  
  /**
   * Whether or not the task is finished.
   */
  public boolean isFinished()
  {
    return getStatus() == Status.FINISHED;
  }
}
