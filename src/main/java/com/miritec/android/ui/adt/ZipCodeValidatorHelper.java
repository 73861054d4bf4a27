package com.miritec.android.ui.adt;

import java.util.regex.Pattern;

import com.miritec.android.shared.views.ValidatorView;

/**
 * Valid for a US zip code: five digits, optionally followed by a dash and four digits.
 */
class ZipCodeValidatorHelper extends ValidatorView.Validator {
    private static final Pattern ZIP = Pattern.compile("\\d{5}(-\\d{4})?");
    final ADTLeadgenFormActivity activity;

    ZipCodeValidatorHelper(ADTLeadgenFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isValid(String text) {
        return text != null && ZIP.matcher(text.trim()).matches();
    }
}
