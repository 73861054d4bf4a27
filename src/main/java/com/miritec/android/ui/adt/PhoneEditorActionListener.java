package com.miritec.android.ui.adt;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * The keyboard's next/done action on the phone field moves on to the zip code field.
 */
class PhoneEditorActionListener implements TextView.OnEditorActionListener {
    final ADTLeadgenFormActivity activity;

    PhoneEditorActionListener(ADTLeadgenFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return activity.zipCodeEditText.requestFocus();
    }
}
