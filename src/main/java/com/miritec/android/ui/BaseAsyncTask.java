package com.miritec.android.ui;

import android.os.AsyncTask;

/**
 * An AsyncTask of the older screens whose state the owner can ask about, so that a load can be
 * cancelled while it is waiting or running.
 */
public abstract class BaseAsyncTask extends AsyncTask<Object, Object, Object> {

    public boolean isPending() {
        return getStatus() == AsyncTask.Status.PENDING;
    }

    public boolean isRunning() {
        return getStatus() == AsyncTask.Status.RUNNING;
    }
}
