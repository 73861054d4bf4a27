/*
 * Reads the email field of ForgotPasswordActivity, trims surrounding spaces and passes the result
 * to the activity's reset helper. This listener does no checking itself, so a blank field is
 * passed on as an empty string.
 */
package com.miritec;

import android.view.View;

import com.miritec.android.ui.signin.ForgotPasswordActivity;

/**
 * Submit asks for a password reset for the entered email.
 */
public class ForgotSubmitClickListener implements View.OnClickListener {

    private final ForgotPasswordActivity activity;

    public ForgotSubmitClickListener(ForgotPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String email = ForgotPasswordActivity.getEmailField(activity).getText().toString().trim();
        ForgotPasswordActivity.getResetHelper(activity).requestReset(email);
    }
}
