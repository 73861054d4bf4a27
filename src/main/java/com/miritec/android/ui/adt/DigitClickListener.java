package com.miritec.android.ui.adt;

import android.view.View;

import com.miritec.android.utils.KeyboardUtils;

/**
 * A tap on a digit box brings the keyboard back for the hidden PIN field.
 */
class DigitClickListener implements View.OnClickListener {
    final ADTPinActivity activity;

    DigitClickListener(ADTPinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        KeyboardUtils.showKeyboard(activity.pinEditText);
    }
}
