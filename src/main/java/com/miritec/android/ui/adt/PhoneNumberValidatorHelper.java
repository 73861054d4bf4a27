package com.miritec.android.ui.adt;

import com.miritec.android.shared.views.ValidatorView;

/**
 * Valid when the lead form's country-code selector holds a valid phone number. The passed-in
 * text is not used.
 */
class PhoneNumberValidatorHelper extends ValidatorView.Validator {
    final ADTLeadgenFormActivity activity;

    PhoneNumberValidatorHelper(ADTLeadgenFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isValid(String text) {
        return activity.phoneNumberSelector.hasValidPhoneNumber();
    }
}
