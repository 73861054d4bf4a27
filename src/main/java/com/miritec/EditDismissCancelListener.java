/*
 * Adds hiding the soft keyboard to the editor's plain cancel: the keyboard is dismissed from the
 * clicked view's window first, then the parent sets the cancelled result and finishes the
 * activity.
 */
package com.miritec;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * The cancel button of the quick-note editor: hides the keyboard and closes without saving.
 */
public class EditDismissCancelListener extends EditCancelListener {

    private final Activity activity;

    public EditDismissCancelListener(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without the input method service the keyboard step is skipped, and the cancel still
        // happens.
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        super.onClick(v);
    }
}
