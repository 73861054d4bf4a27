package com.miritec.android.ui.adt;

import android.util.Patterns;

import com.miritec.android.shared.views.ValidatorView;

/**
 * Valid when the lead form's email field holds an email address.
 */
class EmailValidatorHelper extends ValidatorView.Validator {
    final ADTLeadgenFormActivity activity;

    EmailValidatorHelper(ADTLeadgenFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isValid(String text) {
        return Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }
}
