/*
 * Switches the input type of the current and new password fields together, so both show or hide at
 * once.
 */
package com.miritec;

import android.text.InputType;
import android.widget.CompoundButton;

import com.miritec.android.ui.settings.ChangePasswordActivity;

/**
 * Checked shows both password fields as plain text; unchecked masks them again.
 */
public class ShowPasswordCheckListener implements CompoundButton.OnCheckedChangeListener {

    private final ChangePasswordActivity activity;

    public ShowPasswordCheckListener(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // TYPE_CLASS_TEXT alone shows the characters, while adding TYPE_TEXT_VARIATION_PASSWORD
        // masks them.
        int inputType = isChecked
                ? InputType.TYPE_CLASS_TEXT
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        // Both fields take the same type, so they never differ.
        ChangePasswordActivity.accessCurrentPasswordField(activity).setInputType(inputType);
        ChangePasswordActivity.accessNewPasswordField(activity).setInputType(inputType);
    }
}
