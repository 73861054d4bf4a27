/*
 * Fills the lead form's blank fields from a profile lookup result. Only result code 1 is handled.
 * For first name, last name, email and phone, a field that is currently empty is filled from the
 * bundle and remembered. The zip code is only remembered. Focus then moves to the first remembered
 * field that is still empty.
 */
package com.miritec.android.ui.adt;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

class LeadFormResultReceiver extends ResultReceiver {

    ADTLeadgenFormActivity activity;

    /**
     * The activity passes a null handler, so onReceiveResult runs on the thread that sends the
     * result.
     */
    LeadFormResultReceiver(ADTLeadgenFormActivity activity, Handler handler) {
        super(handler);
        this.activity = activity;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // Any other result code is ignored.
        if (resultCode == 1) {
            List<EditText> emptyFields = new ArrayList<EditText>();

            if (TextUtils.isEmpty(activity.firstNameEditText.getText())) {
                // If the key is missing, setText(null) leaves the field empty. The field stays in
                // the list, so it can still receive focus below.
                activity.firstNameEditText.setText(resultData.getString("EXTRA_FIRSTNAME"));
                emptyFields.add(activity.firstNameEditText);
            }

            if (TextUtils.isEmpty(activity.lastNameEditText.getText())) {
                activity.lastNameEditText.setText(resultData.getString("EXTRA_LASTNAME"));
                emptyFields.add(activity.lastNameEditText);
            }

            if (TextUtils.isEmpty(activity.emailEditText.getText())) {
                activity.emailEditText.setText(resultData.getString("EXTRA_EMAIL"));
                emptyFields.add(activity.emailEditText);
            }

            EditText phoneEditText = activity.phoneNumberSelector.getPhoneNumberEditText();
            if (TextUtils.isEmpty(phoneEditText.getText())) {
                String nationalNumber = resultData.getString("EXTRA_PHONE_NUMBER");
                String countryCode = resultData.getString("EXTRA_COUNTRY_CODE");
                // Each phone part is applied only when present, so an empty national number leaves
                // the phone field blank.
                if (!TextUtils.isEmpty(nationalNumber)) {
                    activity.phoneNumberSelector.setNationalNumber(nationalNumber);
                }
                if (!TextUtils.isEmpty(countryCode)) {
                    // The country code must be numeric: "44" becomes 44, and non-digit text makes
                    // parseInt throw NumberFormatException.
                    activity.phoneNumberSelector.setCountryCode(Integer.parseInt(countryCode));
                }
                emptyFields.add(activity.phoneNumberSelector.getPhoneNumberEditText());
            }

            // The bundle never supplies a zip code, so a blank zip field stays blank and remains a
            // candidate for focus.
            if (TextUtils.isEmpty(activity.zipCodeEditText.getText())) {
                emptyFields.add(activity.zipCodeEditText);
            }

            // The order is first name, last name, email, phone, zip. For example, if the names
            // were blank but then filled, and the phone stayed blank, the phone field gets focus.
            for (EditText field : emptyFields) {
                if (TextUtils.isEmpty(field.getText())) {
                    field.requestFocus();
                    break;
                }
            }
        }
    }
}
