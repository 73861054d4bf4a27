/*
 * Collects a partner lead (first and last name, email, phone, zip code and an existing-customer
 * flag) and posts it to a fixed HTTP endpoint. onCreate prefills names and email from the
 * signed-in user, falling back to the circle's "me" family member, and takes the phone number from
 * that member only. It then starts a profile lookup whose result reaches LeadFormResultReceiver
 * through resultHolder, which fills fields that are still blank. validateForm copies the inputs
 * into the private string fields, and SubmitLeadTask reads those fields on a background thread. So
 * validateForm must succeed before the task starts, or zipCode is still null.
 */
package com.miritec.android.ui.adt;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.communication.http.requests.HttpRequests;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.shared.ui.ResultHolder;
import com.miritec.android.shared.base.ProgressFragment;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.shared.views.CountryCodeSelectorView;
import com.miritec.android.shared.views.ValidatorView;
import com.miritec.android.utils.HttpStatus;
import com.miritec.android.utils.KeyboardUtils;
import com.miritec.android.utils.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONException;

public class ADTLeadgenFormActivity extends NewBaseFragmentActivity {

    /**
     * Package-private so LeadFormResultReceiver, in the same package, can read these views and
     * fill them directly.
     */
    EditText firstNameEditText;
    EditText lastNameEditText;
    CountryCodeSelectorView phoneNumberSelector;
    EditText zipCodeEditText;
    EditText emailEditText;
    private ValidatorView firstNameValidator;
    private ValidatorView lastNameValidator;
    private ValidatorView phoneNumberValidator;
    private ValidatorView zipCodeValidator;
    private ValidatorView emailValidator;
    private CheckBox existingCustomerCheckBox;
    private Button submitButton;
    /**
     * SubmitLeadTask dismisses this when it finishes, so it must be assigned before that task is
     * started; nothing in this class assigns it.
     */
    ProgressFragment progressDialog;
    private ResultHolder resultHolder;
    /**
     * Set only by a successful validateForm, from the checkbox state.
     */
    boolean existingCustomer;

    /**
     * These are the values SubmitLeadTask posts. onCreate gives a first value to all but zipCode,
     * which is set only in validateForm.
     */
    private String firstName;
    private String lastName;
    private String phoneNumberE164;
    private String zipCode;
    private String email;

    @Override
    public int getLayout() {
        return R.layout.adt_leadgen_form;
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // Neither result is null-checked, so both a user and a "me" family member must exist when
        // the screen opens.
        User me = UserManager.getInstance(this).getUser();
        FamilyMember member = CirclesManager.getInstance(this).getMeFamilyMember();

        firstNameEditText = (EditText) findViewById(R.id.edit_first_name);
        firstNameValidator = (ValidatorView) findViewById(R.id.first_name_validator);
        firstNameValidator.setEmptyAsInvalid();
        firstNameValidator.setPattern(Pattern.compile(".+")); // At least one character
        // The user profile value wins, and the family member value is used only when it is null or
        // empty. The local variable shadows the field, which is why the field is written through
        // this.
        String firstName = me.getFirstName();
        if (TextUtils.isEmpty(firstName)) {
            firstName = member.getFirstName();
        }
        this.firstName = firstName;
        firstNameEditText.setText(firstName);

        lastNameEditText = (EditText) findViewById(R.id.edit_last_name);
        lastNameValidator = (ValidatorView) findViewById(R.id.last_name_validator);
        lastNameValidator.setEmptyAsInvalid();
        lastNameValidator.setPattern(Pattern.compile(".+")); // At least one character
        String lastName = me.getLastName();
        if (TextUtils.isEmpty(lastName)) {
            lastName = member.getLastName();
        }
        this.lastName = lastName;
        lastNameEditText.setText(lastName);

        emailEditText = (EditText) findViewById(R.id.edit_email);
        emailValidator = (ValidatorView) findViewById(R.id.email_validator);
        // Unlike the name fields, email gets no pattern; EmailValidatorHelper alone decides
        // whether it is valid.
        emailValidator.setEmptyAsInvalid();
        String email = me.getEmail();
        if (TextUtils.isEmpty(email)) {
            email = member.getEmail();
        }
        this.email = email;
        emailEditText.setText(email);
        EmailValidatorHelper emailInputValidatorHelper = new EmailValidatorHelper(this);
        emailValidator.setValidator(emailInputValidatorHelper);

        phoneNumberSelector = (CountryCodeSelectorView) findViewById(R.id.edit_phone_number);
        phoneNumberValidator = (ValidatorView) findViewById(R.id.phone_number_validator);
        phoneNumberValidator.setEmptyAsInvalid();
        // The selector is a composite view, so the validator is bound to its inner phone text
        // field.
        phoneNumberValidator.linkTo(phoneNumberSelector.getPhoneNumberEditText());
        PhoneNumberValidatorHelper phoneNumberInputValidatorHelper = new PhoneNumberValidatorHelper(this);
        phoneNumberValidator.setValidator(phoneNumberInputValidatorHelper);
        // The phone number comes only from the family member record, with no fallback to the user
        // profile.
        com.google.i18n.phonenumbers.Phonenumber.PhoneNumber phoneNumber = member.getPhoneNumber();
        phoneNumberE164 = member.getE164PhoneNumberString();
        phoneNumberSelector.setPhoneNumber(phoneNumber);
        phoneNumberSelector.setOnEditorActionListener(new PhoneEditorActionListener(this));

        zipCodeEditText = (EditText) findViewById(R.id.zipcode);
        zipCodeValidator = (ValidatorView) findViewById(R.id.zip_validator);
        // The zip code is never prefilled here, so it starts empty and fails validation until
        // typed.
        zipCodeValidator.setEmptyAsInvalid();
        ZipCodeValidatorHelper zipInputValidatorHelper = new ZipCodeValidatorHelper(this);
        zipCodeValidator.setValidator(zipInputValidatorHelper);

        existingCustomerCheckBox = (CheckBox)findViewById(R.id.adt_customer);
        existingCustomerCheckBox.setOnCheckedChangeListener(new ExistingCustomerCheckedChangeListener(this));

        submitButton = (Button) findViewById(R.id.submit_button);
        submitButton.setOnClickListener(new LeadSubmitClickListener(this));

        // resultReceiver is declared further down but is initialized during construction, so it is
        // already non-null when onCreate runs.
        resultHolder = new ResultHolder();
        resultHolder.sendResultTo(resultReceiver);
        // The lookup is started with the prefilled email, which may be empty. A result code of 1
        // sent to resultReceiver fills the fields that are still blank.
        new com.miritec.android.ui.ProfileLookupTask(this, email, resultHolder).execute(new Void[0]);

    }

    /**
     * Checks the fields in the order first name, last name, email, phone, zip code, and stops at
     * the first invalid one. For example, if both the last name and the zip code are invalid, only
     * the last-name error is shown and focused. Returns true only after all values have been
     * copied into the submission fields.
     */
    final boolean validateForm() {
        EditText focusOnMe = null;
        String errorMessage = null;
        boolean isValidForm = true;

        if (!firstNameValidator.isValid()) {
            errorMessage = getResources().getString(R.string.err_first_name_noenter);
            focusOnMe = firstNameEditText;
            isValidForm = false;
        } else if (!lastNameValidator.isValid()) {
            errorMessage = getResources().getString(R.string.err_last_name_noenter);
            focusOnMe = lastNameEditText;
            isValidForm = false;
        } else if (!emailValidator.isValid()) {
            errorMessage = getResources().getString(R.string.err_email_noenter);
            focusOnMe = emailEditText;
            isValidForm = false;
        } else if (!phoneNumberValidator.isValid()) {
            errorMessage = getResources().getString(R.string.err_phone_number_noenter);
            focusOnMe = phoneNumberSelector.getPhoneNumberEditText();
            isValidForm = false;
        } else if (!zipCodeValidator.isValid()) {
            errorMessage = getResources().getString(R.string.err_zipcode_noenter);
            focusOnMe = zipCodeEditText;
            isValidForm = false;
        } else  {
            //get the fields
            firstName = firstNameEditText.getText().toString();
            lastName = lastNameEditText.getText().toString();
            // Builds the value from the selector's parsed number. For example, country code 1 with
            // national number 4155550123 gives "+14155550123".
            phoneNumberE164 = "+" + phoneNumberSelector.getPhoneNumber().getCountryCode() + phoneNumberSelector.getPhoneNumber().getNationalNumber();
            email = emailEditText.getText().toString();
            zipCode = zipCodeEditText.getText().toString();
            existingCustomer = existingCustomerCheckBox.isChecked();
        }

        // errorMessage and focusOnMe are set together in the failing branch, so the toast and
        // keyboard appear only when a check failed.
        if (!TextUtils.isEmpty(errorMessage)) {
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
            KeyboardUtils.showKeyboard(focusOnMe);
        }
        return isValidForm;
    }



    /**
     * Finishing here takes the form off the back stack, so pressing back on the thanks screen does
     * not return to it.
     */
    private void goToThanksScreen() {
        Intent intent = new Intent(this, ADTLeadgenThanksActivity.class);
        startActivity(intent);
        finish();
    }



    /**
     * With a null handler, onReceiveResult runs on whatever thread calls send. The result must be
     * sent from the main thread, because the receiver edits views.
     */
    private ResultReceiver resultReceiver = new LeadFormResultReceiver(this, null);


    /**
     * This is a non-static inner class, so doInBackground reads the activity's current field
     * values at the moment it runs.
     */
    class SubmitLeadTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Starts as the generic error and is cleared only when HttpStatus.isSuccess accepts
            // the response code. IO and JSON failures are logged and leave the error in place.
            String errorMsg = getString(R.string.adt_operation_error);
            HashMap<String, String> dataMap = new HashMap<String, String>();
            dataMap.put("firstName", firstName);
            dataMap.put("lastName", lastName);
            dataMap.put("phoneNumber", phoneNumberE164);
            dataMap.put("email", email);
            dataMap.put("zip", zipCode);
            // Sent as the string "true" or "false".
            dataMap.put("existingCustomer", Boolean.toString(existingCustomer));
            dataMap.put("partnerName", "adt");
            try {
                if (HttpStatus.isSuccess(HttpRequests.post(ADTLeadgenFormActivity.this,
                        "https://api.example/v3/connected_home/lead", dataMap).statusCode)) {
                    errorMsg = null;
                }
            } catch (IOException | JSONException e) {
                Logger.error("ADTLeadgenFormActivity", e.getMessage(), e);
            }
            return errorMsg;
        }

        @Override
        protected void onPostExecute(String errorMsg) {
            // The dialog is dismissed before any toast is shown.
            progressDialog.dismiss();
            if (!TextUtils.isEmpty(errorMsg)) {
                Toast.makeText(ADTLeadgenFormActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
            // The thanks screen opens whether or not the post succeeded; a failure shows only as
            // the toast.
            goToThanksScreen();
        }
    }
}
