package com.miritec;

import android.app.Activity;
import android.view.View;

/**
 * The cancel button of the quick-note editor: closes it without saving.
 */
public class EditCancelListener implements View.OnClickListener {

    private final Activity activity;

    public EditCancelListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
