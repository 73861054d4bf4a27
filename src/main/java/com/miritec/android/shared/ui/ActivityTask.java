package com.miritec.android.shared.ui;

import android.app.Activity;
import android.os.AsyncTask;

/**
 * A background task tied to an activity: the result reaches onComplete on the UI thread, unless
 * the activity is finishing by then.
 */
public abstract class ActivityTask extends AsyncTask<Object, Void, Object> {

    protected final Activity activity;

    public ActivityTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected final void onPostExecute(Object result) {
        if (!activity.isFinishing()) {
            onComplete(result);
        }
    }

    protected abstract void onComplete(Object result);
}
