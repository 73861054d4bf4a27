package com.miritec;

import android.view.KeyEvent;
import android.widget.TextView;

import com.miritec.android.ui.signin.IntroActivity;

/**
 * The keyboard's action key in the email field continues the sign-in like the Continue button.
 */
public class EmailEditorActionListener implements TextView.OnEditorActionListener {

    private final IntroActivity activity;

    public EmailEditorActionListener(IntroActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        IntroActivity.getIntroHelper(activity).continueWithEmail(v.getText().toString());
        return true;
    }
}
