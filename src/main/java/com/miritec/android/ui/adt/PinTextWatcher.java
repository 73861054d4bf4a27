package com.miritec.android.ui.adt;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Shows the typed PIN in the four digit boxes. With a submit button, four digits enable it;
 * without one, the fourth digit returns the PIN at once.
 */
class PinTextWatcher implements TextWatcher {
    final ADTPinActivity activity;

    PinTextWatcher(ADTPinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String pin = s.toString();
        for (int i = 0; i < activity.digitViews.length; i++) {
            activity.digitViews[i].setText(i < pin.length() ? String.valueOf(pin.charAt(i)) : "");
        }
        boolean complete = pin.length() >= activity.digitViews.length;
        if (activity.submitButton != null) {
            activity.submitButton.setEnabled(complete);
        } else if (complete) {
            activity.finishWithPin(pin.substring(0, activity.digitViews.length));
        }
    }
}
