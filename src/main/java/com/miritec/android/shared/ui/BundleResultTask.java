package com.miritec.android.shared.ui;

import android.content.Context;
import android.os.Bundle;

/**
 * Task that reports its outcome to a {@link ResultHolder} together with a {@link Bundle} of extras.
 */
public abstract class BundleResultTask extends ErrorAwareTask<Void, Void, Void> {

    private final ResultHolder resultHolder;
    private final Bundle extras;

    public BundleResultTask(Context context, ResultHolder resultHolder) {
        this.resultHolder = resultHolder;
        this.extras = new Bundle();
    }

    @Override
    protected void onPostExecute(Void result) {
        sendResult(result);
    }

    // Result codes: 1 = success, 2 = error, 3 = cancelled
    protected final void sendResult(Void data) {
        // Reports 2 if setError was called, otherwise 1. The same extras Bundle goes with every
        // code, so any stored error text goes along with it.
        resultHolder.send(hasError() ? 2 : 1, extras);
    }

    @Override
    protected final void onCancelled() {
        resultHolder.send(3, extras);
    }

    @Override
    protected void setError(Exception exception) {
        super.setError(exception);
        // exception must be non-null. Its localized message may itself be null.
        extras.putString("EXTRA_ERROR", exception.getLocalizedMessage());
    }

    protected Bundle getExtras() {
        return extras;
    }

}
