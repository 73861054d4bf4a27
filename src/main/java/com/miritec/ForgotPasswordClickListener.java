/*
 * From the change-password screen, opens ForgotPasswordActivity with the current member's login
 * email in the "com.miritec.ui.EMAIL" extra, then closes the change-password screen.
 */
package com.miritec;

import android.content.Intent;
import android.view.View;

import com.miritec.android.ui.settings.ChangePasswordActivity;
import com.miritec.android.ui.signin.ForgotPasswordActivity;

/**
 * Opens the password reset screen for the signed-in member's email and closes this one.
 */
public class ForgotPasswordClickListener implements View.OnClickListener {

    private final ChangePasswordActivity activity;
    private final CircleManager circleManager;

    public ForgotPasswordClickListener(ChangePasswordActivity activity, CircleManager circleManager) {
        this.activity = activity;
        this.circleManager = circleManager;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ForgotPasswordActivity.class);
        intent.putExtra("com.miritec.ui.EMAIL", circleManager.getCurrentMember().loginEmail);
        activity.startActivity(intent);
        // Finishing after starting the reset screen takes this screen off the back stack, so Back
        // does not return to it.
        activity.finish();
    }
}
