/*
 * On a tap, closes the screen it was built with and reports a cancelled result.
 */
package com.miritec;

import android.app.Activity;
import android.view.View;

/**
 * Cancel closes the screen without saving.
 */
public class CancelClickListener implements View.OnClickListener {

    private final Activity activity;

    public CancelClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Set before finish so a screen that started this one for a result receives
        // RESULT_CANCELED.
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
