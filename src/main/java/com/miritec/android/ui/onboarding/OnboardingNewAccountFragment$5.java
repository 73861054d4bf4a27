/*
 * Takes the result of an account-info lookup and uses it to fill in empty fields on a
 * NewAccountFragment. It writes straight into that fragment's fields. The fill runs only while the
 * user is not typing in the name or password fields, and it only fills fields that are still
 * empty. After the fill, focus moves to the first field that is still blank. For any result code
 * 1, the picture and its Uri are copied onto the fragment.
 */
package com.miritec.android.ui.onboarding;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

class OnboardingNewAccountFragment$5 extends ResultReceiver {

	final NewAccountFragment fragment;
	
	OnboardingNewAccountFragment$5(NewAccountFragment fragment, Handler handler) {
		super(handler);
		this.fragment = fragment;
	}
	
	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData)
	{
		// Any result code other than 1 is ignored completely, including the picture.
		if (resultCode == 1) {
			// If the cursor is in the first-name, last-name or password field, no text is changed
			// and focus does not move.
			if (!fragment.firstNameField.isFocused() && !fragment.lastNameField.isFocused()
					&& !fragment.passwordField.isFocused()) {
				List<EditText> autoFilledFields = new ArrayList<EditText>();
				// useEmailAsId decides whether email or phone is filled. Either one is filled only
				// while its field is empty.
				if (fragment.useEmailAsId && TextUtils.isEmpty(fragment.emailField.getText())) {
					fragment.emailField.setText(resultData.getString("EXTRA_EMAIL"));
					autoFilledFields.add(fragment.emailField);
				} else if (!fragment.useEmailAsId && TextUtils.isEmpty(fragment.phoneField.getPhoneNumberEditText().getText())) {
					String phone = resultData.getString("EXTRA_PHONE_NUMBER");
					String cc = resultData.getString("EXTRA_COUNTRY_CODE");
					if (!TextUtils.isEmpty(phone)) {
						fragment.phoneField.setNationalNumber(phone);
					}
					if (!TextUtils.isEmpty(cc)) {
						// cc arrives as a string and is parsed to an int. Text that is not a
						// number makes parseInt throw a NumberFormatException.
						fragment.phoneField.setCountryCode(Integer.parseInt(cc));
					}
					autoFilledFields.add(fragment.phoneField.getPhoneNumberEditText());
				}
				// These checks test fragment.firstName and fragment.lastName, not the text
				// currently in the fields.
				if (TextUtils.isEmpty(fragment.firstName)) {
					fragment.firstNameField.setText(resultData.getString("EXTRA_FIRSTNAME"));
					autoFilledFields.add(fragment.firstNameField);
				}
				if (TextUtils.isEmpty(fragment.lastName)) {
					fragment.lastNameField.setText(resultData.getString("EXTRA_LASTNAME"));
					autoFilledFields.add(fragment.lastNameField);
				}
				// The password field is always added last, because no result fills it. Focus ends
				// on it when every field before it is filled.
				autoFilledFields.add(fragment.passwordField);

				// Focus goes to the first empty field in this order: id, first name, last name,
				// password. For example, if the email was filled and the last-name value came back
				// null, focus stops at last name.
				for (EditText field : autoFilledFields) {
					if (TextUtils.isEmpty(field.getText())) {
						field.requestFocus();
						break;
					}
				}
			}

			// This runs outside the focus check, so a result with code 1 always overwrites the
			// picture, with null when the key is missing.
			fragment.picture = (Bitmap)resultData.getParcelable("EXTRA_PICTURE");
			fragment.pictureUri = (Uri)resultData.getParcelable("EXTRA_PICTURE_URI");
		}
	}
	
}
