/*
 * Reads both password fields through the activity's static accessors on each tap. If neither field
 * is empty, it hands the user id and both passwords to the activity's request task. Otherwise a
 * long toast names the first empty field.
 */
package com.miritec;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.ui.settings.ChangePasswordActivity;

/**
 * OK sends the password change once both fields hold text; the current password is checked first.
 */
public class ChangePasswordClickListener implements View.OnClickListener {

    private final ChangePasswordActivity activity;
    private final CircleManager circleManager;

    public ChangePasswordClickListener(ChangePasswordActivity activity, CircleManager circleManager) {
        this.activity = activity;
        this.circleManager = circleManager;
    }

    @Override
    public void onClick(View v) {
        String oldPassword = ChangePasswordActivity.accessCurrentPasswordField(activity).getText().toString();
        String newPassword = ChangePasswordActivity.accessNewPasswordField(activity).getText().toString();
        // The current field is checked first, so when both are empty only the current-password
        // notice shows.
        if (TextUtils.isEmpty(oldPassword)) {
            Toast.makeText(activity, R.string.please_enter_current_pswd, Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(newPassword)) {
            Toast.makeText(activity, R.string.please_enter_new_pswd, Toast.LENGTH_LONG).show();
        } else {
            // The task receives three strings in this order: user id, old password, new password.
            activity.requestTask.execute(circleManager.getUserId(), oldPassword, newPassword);
        }
    }
}
