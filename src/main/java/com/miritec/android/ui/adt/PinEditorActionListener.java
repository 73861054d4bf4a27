package com.miritec.android.ui.adt;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * The keyboard's done action returns the PIN once all four digits are in.
 */
class PinEditorActionListener implements TextView.OnEditorActionListener {
    final ADTPinActivity activity;

    PinEditorActionListener(ADTPinActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        String pin = activity.pinEditText.getText().toString();
        if (pin.length() == activity.digitViews.length) {
            activity.finishWithPin(pin);
        }
        return true;
    }
}
